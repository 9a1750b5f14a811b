/*
 * Runs the main screen, where five bottom tabs each switch one fragment in a shared container. A
 * fragment is added the first time its tab is selected and is only shown or hidden after that, and
 * the selected tab's text is marked. onCreate wires tab clicks to selectTab and opens the money
 * tab. It then starts server requests whose callbacks open the upgrade dialog, fill the live
 * account in AppUser or set the mission badge. The storage permission is asked for at start, or
 * through the new-player red packet dialog, and any grant sets the shared device id. For new
 * registrants, launchNewGuideWhenReady gathers two screen positions, which may arrive in separate
 * calls, and opens the guide once both are known.
 */
package com.dalsalor.offerwall;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.account.AccountFragment;
import com.dalsalor.offerwall.live.LiveFragment;
import com.dalsalor.offerwall.mission.MissionFragment;
import com.dalsalor.offerwall.money.Money2Fragment;
import com.dalsalor.offerwall.money.NewGuideActivity;
import com.dalsalor.offerwall.share.ShareFragment;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.dalsalor.offerwall.widget.ExitDialog;
import com.dalsalor.offerwall.widget.HongbaoDialog;
import com.dalsalor.offerwall.widget.UpgradeDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * The ids of these fields must match the layout and also the ids that selectTab and
     * updateTabSelection switch on.
     */
    @BindView(R.id.tv_tab_money)
    TextView mTabMoneyTv;
    @BindView(R.id.tv_tab_mission)
    TextView mTabMissionTv;
    @BindView(R.id.tv_tab_share)
    TextView mTabShareTv;
    @BindView(R.id.tv_tab_live)
    TextView mTabLiveTv;
    @BindView(R.id.tv_tab_account)
    TextView mTabAccountTv;

    @BindView(R.id.bottom_navigation)
    View mBottomNavigationView;
    @BindView(R.id.view_notice)
    View mNoticeView;

    /**
     * The account and mission tabs take clicks on their RelativeLayout, so selectTab receives
     * rl_tab_account and rl_tab_mission rather than the ids of their TextViews.
     */
    @BindView(R.id.rl_tab_account)
    RelativeLayout mRlTabAccount;

    @BindView(R.id.rl_tab_mission)
    RelativeLayout mTabMissionLayout;
    /**
     * Badge on the mission tab; incrementHotCount reads its text back as the current count.
     */
    @BindView(R.id.tv_tab_mission_hot)
    TextView mTabMissionHotTv;

    private FragmentManager fragmentManager;

    /**
     * Each stays null until its tab is first selected, unless onCreate finds it already in the
     * fragment manager; hideAllFragments and selectTab treat null as not yet added.
     */
    private Money2Fragment moneyFragment;
    private MissionFragment missionFragment;
    private ShareFragment shareFragment;
    private LiveFragment liveFragment;
    private AccountFragment accountFragment;

    /**
     * 记录当前页面
     */
    private Fragment currentFragment;

    private boolean noticeShown;

    /**
     * Every permission check and request here uses this list together with request code 2.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String rationaleTitle;
    private String rationaleContent;

    /**
     * -1 matches no tab id, so the first selectTab call always builds a transaction.
     */
    private int currentTabId = -1;

    private HongbaoDialog newPlayerDialog;

    /**
     * Turned true by recordHotCount when the count differs, otherwise changed only through
     * setMissionChanged.
     */
    private boolean missionChanged;

    /**
     * Last count passed to recordHotCount; starts at 0.
     */
    private int hotCount;

    /**
     * -999 means the position has not been reported yet; launchNewGuideWhenReady waits until
     * neither field holds it.
     */
    private int newTopPos = -999, inviteLeftPos = -999;

    /**
     * After a restore the money tab is selected again, because currentTabId starts at -1 on every
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName="主页";

        AndroidApplication.getInstance().setMainActivity(this);
        fragmentManager = getSupportFragmentManager();
        // After a restore the manager already holds the tab fragments under their class names.
        moneyFragment = (Money2Fragment) fragmentManager.findFragmentByTag(Money2Fragment.class.getName());
        missionFragment = (MissionFragment) fragmentManager.findFragmentByTag(MissionFragment.class.getName());
        shareFragment = (ShareFragment) fragmentManager.findFragmentByTag(ShareFragment.class.getName());
        liveFragment = (LiveFragment) fragmentManager.findFragmentByTag(LiveFragment.class.getName());
        accountFragment = (AccountFragment) fragmentManager.findFragmentByTag(AccountFragment.class.getName());
        // All of these clicks reach onClick, which hands the clicked view's id to selectTab.
        mTabMoneyTv.setOnClickListener(this);
        mTabMissionLayout.setOnClickListener(this);
        mTabShareTv.setOnClickListener(this);
        mTabLiveTv.setOnClickListener(this);
        mRlTabAccount.setOnClickListener(this);

        // 第一个页面
        selectTab(R.id.tv_tab_money);

        // The calls from here on only start work or show dialogs; the checkVersion and
        // loadTaskStatus callbacks return early if the activity is finishing.
        checkVersion();

        Logger.d("onCreate", "onCreate: " + savedInstanceState);

        checkUserStatus();

        showNewPlayerDialogIfNeeded();

        // Either config flag alone hides the live tab, and both checks always run.
        hideLiveTabIfRestricted();

        hideLiveTabIfDisabled();

        loadTaskStatus();

        EventReporter.reportEvent(getBaseContext(), "u_main");

        checkInviteReward();
    }

    /**
     * Acts only on a launch flagged is_register. A positive beInvitedAward extra shows the bind
     * dialog; otherwise the share tab's position is reported to the guide after layout.
     */
    private void checkInviteReward() {
        boolean isFromRegister = getIntent().getBooleanExtra("is_register", false);
        if (!isFromRegister) {
            return;
        }
        if (getIntent().getDoubleExtra("beInvitedAward", 0) > 0) {
            showInviteBindDialog();
        } else {
            // getLeft and getWidth are 0 before layout, so the position is read in a layout
            // callback.
            mTabShareTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Bundle bundle = new Bundle();
                    // Example: left 400 and width 200 give 400 + 100 - dp2px(25), the tab's center
                    // less 25 dp.
                    int left = mTabShareTv.getLeft()
                            + mTabShareTv.getWidth() / 2 - DeviceUtils.dp2px(25f);
                    bundle.putInt("invite_left_pos", left);
                    launchNewGuideWhenReady(bundle);
                    // Removed after the first pass so that later layouts do not try to launch the
                    // guide again.
                    DeviceUtils.removeGlobalLayoutListener(mTabShareTv, this);
                }
            });
        }
    }

    /**
     * The award is formatted into txt_invite_bind and rendered as HTML; setCancelable(false) stops
     * back or outside touches from closing the dialog.
     */
    private void showInviteBindDialog() {
        Dialog dialog = new ConfirmDialog(this).setMessage(Html.fromHtml(getString(R.string.txt_invite_bind, getIntent().getDoubleExtra("beInvitedAward", 0d)))).setDialogTitle("温馨提示").setButtonTexts(new String[]{"知道了", "去完成"});
        dialog.show();
        dialog.setCancelable(false);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Posts with no parameters and leaves the response to updateTodayMissionCount.
     */
    private void loadTaskStatus() {
        requestPost("/app/task/process.php", null, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                updateTodayMissionCount(isSuccess, result);
            }
        });
    }

    /**
     * Expects code 0, data.result 1 and data.data as an array of day entries. The first entry
     * dated 今天 sets the badge to the length of its own data array, for example 3 items show "3",
     * or hides the badge when that array is empty or absent. Any other shape leaves the badge
     * alone. Unlike setHotCount, this does not touch hotCount or missionChanged.
     */
    private void updateTodayMissionCount(boolean isSuccess, JSONObject result) {
        if (isFinishing() || !isSuccess || result.optInt("code") != 0) {
            return;
        }
        JSONObject data = result.optJSONObject("data");
        if (data == null) {
            return;
        }
        int queryResult = data.optInt("result");
        if (queryResult != 1) {
            return;
        }
        JSONArray array = data.optJSONArray("data");
        if (array == null || array.length() <= 0) {
            return;
        }
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                if ("今天".equals(object.optString("date"))) {
                    JSONArray list = object.optJSONArray("data");
                    if (list != null && list.length() > 0) {
                        mTabMissionHotTv.setText("" + list.length());
                        mTabMissionHotTv.setVisibility(View.VISIBLE);
                    } else {
                        mTabMissionHotTv.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A count of 0 or less hides and empties the badge and records 0.
     */
    public void setHotCount(int count) {
        if (count <= 0) {
            mTabMissionHotTv.setText("");
            mTabMissionHotTv.setVisibility(View.INVISIBLE);
            recordHotCount(0);
        } else {
            // Example: a count of 3 records 3, marks the mission as changed if the old count
            // differed, and shows "3".
            recordHotCount(count);
            mTabMissionHotTv.setText("" + count);
            mTabMissionHotTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeating the same count leaves missionChanged as it was.
     */
    private void recordHotCount(int count) {
        if (hotCount != count) {
            missionChanged = true;
            hotCount = count;
        }
    }

    public void setMissionChanged(boolean changed) {
        missionChanged = changed;
    }

    /**
     * Reads the badge text as the count, with empty text meaning 0, and shows one more; "4"
     * becomes 5. Text that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    public void incrementHotCount() {
        int count;
        String hotNumber = mTabMissionHotTv.getText().toString();
        if (!TextUtils.isEmpty(hotNumber)) {
            count = Integer.valueOf(hotNumber);
        } else {
            count = 0;
        }
        count += 1;
        setHotCount(count);
    }

    public boolean isMissionChanged() {
        return missionChanged;
    }

    /**
     * Hides the live tab when AppConfig reports isVerified, the same flag that makes checkVersion
     * skip its request.
     */
    private void hideLiveTabIfDisabled() {
        final boolean disabled = AppConfig.getInstance().isVerified();
        if (disabled) {
            mTabLiveTv.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the live tab when isLiveHidden is set; neither method ever makes the tab visible
     * again.
     */
    private void hideLiveTabIfRestricted() {
        final boolean disabled = AppConfig.getInstance().isLiveHidden();
        if (disabled) {
            mTabLiveTv.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the rationale strings that the later permission dialogs read. New registrants with red
     * packets enabled see a dialog with the user's money. Confirming closes it and claims the
     * bonus only when the permission is already granted; otherwise it starts the system request
     * and the dialog stays open. Everyone else is asked for the permission directly.
     */
    private void showNewPlayerDialogIfNeeded() {
        rationaleTitle = getString(R.string.rationable_title, getString(R.string.app_name));
        rationaleContent = getString(R.string.rationable_content);
        boolean isFromRegister = getIntent().getBooleanExtra("is_register", false);
        if (isFromRegister && AppConfig.getInstance().isRedPacketEnabled()) {
            newPlayerDialog = new HongbaoDialog.Builder(this).setMoney(AppUser.getInstance().getUser().getMoney()).setDesc(getString(R.string.text_new_player_hongbao)).setListener(new HongbaoDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (requestStoragePermission()) {
                        dialog.dismiss();
                        receiveBonus();
                    }
                }
            }).build();
            newPlayerDialog.show();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Sends a GET with empty parameters; the callback does nothing with the response.
     */
    private void receiveBonus() {
        RequestParams params = new RequestParams();
        requestGet("/app/user/receive_bonus.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the red packet dialog if it is still showing before the activity goes away.
        if (newPlayerDialog != null && newPlayerDialog.isShowing()) {
            newPlayerDialog.dismiss();
            newPlayerDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the permission is already granted, after setting the device id. Otherwise
     * it starts the system request with code 2 and returns false. The answer comes back in
     * onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            onAllPermissionsGranted();
            return true;
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 2);
        }
        return false;
    }

    /**
     * EasyPermissions may invoke this for request code 2 once the permission is granted. It is
     * also called directly, so the device id can be set more than once.
     */
    @AfterPermissionGranted(2)
    public void onAllPermissionsGranted() {
        Logger.log("***", "onAllPermissionsGranted");
        // Writes the static deviceId of util.AppConfig, a different class from the unqualified
        // AppConfig used elsewhere in this file.
        com.dalsalor.offerwall.util.AppConfig.deviceId = DeviceIdHelper.getOrCreateId(this);
    }

    /**
     * Does nothing; grants reach onAllPermissionsGranted through onRequestPermissionsResult
     * instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Joins the title and content into one rationale and asks for code 2 again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.log("***", "onPermissionsDenied");
        String permissionExplainInfo = rationaleTitle + "\n" + rationaleContent;
        EasyPermissions.requestPermissions(this, permissionExplainInfo, 2, storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("***", "onRequestPermissionsResult");
        boolean denied = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                denied = true;
                break;
            }
        }
        if (denied) {
            new AppSettingsDialog.Builder(this).setTitle(rationaleTitle).setRationale(rationaleContent).build().show();
        } else {
            onAllPermissionsGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统设置页返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Asks again on return. If the user granted the permission in settings, this sets the
            // device id immediately.
            requestStoragePermission();
        }
    }

    /**
     * Selecting the current tab again builds no transaction and only notifies a fragment that
     * implements TabReselectListener. Otherwise every existing tab fragment is hidden, and the
     * target is either added under its class name or shown before the commit. Unknown ids fall
     * back to the money tab, but currentTabId still stores the unknown id.
     */
    private void selectTab(int id) {
        if (currentTabId == id) {
            if (currentFragment != null && currentFragment instanceof TabReselectListener) {
                ((TabReselectListener) currentFragment).onTabReselected();
            }
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (id) {
            case R.id.rl_tab_account:
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                    // Using the class name as the tag lets onCreate find the fragment with
                    // findFragmentByTag after a restore.
                    transaction.add(R.id.container_main, accountFragment, accountFragment.getClass().getName());
                } else {
                    transaction.show(accountFragment);
                }
                currentFragment = accountFragment;
                break;
            case R.id.rl_tab_mission:
                if (missionFragment == null) {
                    missionFragment = new MissionFragment();
                    transaction.add(R.id.container_main, missionFragment, missionFragment.getClass().getName());
                } else {
                    transaction.show(missionFragment);
                }
                currentFragment = missionFragment;
                break;
            case R.id.tv_tab_live:
                if (liveFragment == null) {
                    liveFragment = new LiveFragment();
                    transaction.add(R.id.container_main, liveFragment, liveFragment.getClass().getName());
                } else {
                    transaction.show(liveFragment);
                }
                currentFragment = liveFragment;
                break;
            case R.id.tv_tab_money:
                // Reported on every switch to this tab, but not on reselection.
                EventReporter.reportEvent(getBaseContext(), "u_zhuan");
                if (moneyFragment == null) {
                    moneyFragment = new Money2Fragment();
                    transaction.add(R.id.container_main, moneyFragment, moneyFragment.getClass().getName());
                } else {
                    transaction.show(moneyFragment);
                }
                currentFragment = moneyFragment;
                break;
            case R.id.tv_tab_share:
                EventReporter.reportEvent(getBaseContext(), "u_invite");
                if (shareFragment == null) {
                    shareFragment = new ShareFragment();
                    transaction.add(R.id.container_main, shareFragment, shareFragment.getClass().getName());
                } else {
                    transaction.show(shareFragment);
                }
                currentFragment = shareFragment;
                break;
            default:
                if (moneyFragment == null) {
                    moneyFragment = new Money2Fragment();
                    transaction.add(R.id.container_main, moneyFragment, moneyFragment.getClass().getName());
                } else {
                    transaction.show(moneyFragment);
                }
                currentFragment = moneyFragment;
                break;
        }
        transaction.commit();

        updateTabSelection(id);

    }

    /**
     * Hides every fragment created so far, so that after the commit only the fragment selectTab
     * adds or shows is visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (moneyFragment != null) {
            transaction.hide(moneyFragment);
        }
        if (missionFragment != null) {
            transaction.hide(missionFragment);
        }
        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
        if (liveFragment != null) {
            transaction.hide(liveFragment);
        }
        if (accountFragment != null) {
            transaction.hide(accountFragment);
        }
    }

    /**
     * Unmarks all five tab texts, marks the one for id (money for unknown ids), and stores id as
     * the current tab.
     */
    private void updateTabSelection(int id) {

        mTabMoneyTv.setSelected(false);
        mTabMissionTv.setSelected(false);
        mTabShareTv.setSelected(false);
        mTabAccountTv.setSelected(false);
        mTabLiveTv.setSelected(false);

        switch (id) {
            case R.id.rl_tab_account:
                mTabAccountTv.setSelected(true);
                break;
            case R.id.rl_tab_mission:
                mTabMissionTv.setSelected(true);
                break;
            case R.id.tv_tab_live:
                mTabLiveTv.setSelected(true);
                break;
            case R.id.tv_tab_money:
                mTabMoneyTv.setSelected(true);
                break;
            case R.id.tv_tab_share:
                mTabShareTv.setSelected(true);
                break;
            default:
                mTabMoneyTv.setSelected(true);
                break;

        }
        currentTabId = id;
    }

    /**
     * Skipped when isVerified is set. Sends the signature MD5 with its colons removed and in lower
     * case, so "AB:CD" becomes "abcd". A success with a non-empty data object opens the upgrade
     * dialog with that JSON, while an empty object means there is no new version.
     */
    private void checkVersion() {
        if (AppConfig.getInstance().isVerified()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addParam("sign_md5", AppUtil.getSignatureMd5(this).replace(":", "").toLowerCase());
        requestGet("/app/init/check_version.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                if (isFinishing() || !isSuccess || result.optInt("code") != 0) {
                    // 忽略失败
                    return;
                }
                JSONObject dataObj = result.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                if (dataObj.length() <= 0) {
                    // 无新版本
                    return;
                }
                UpgradeDialogFragment.newInstance(dataObj.toString()).show(getSupportFragmentManager(), "UPGRADE");
            }
        });
    }


    public boolean isNoticeShown() {
        return noticeShown;
    }

    /**
     * Clears the flag that isNoticeShown reads and removes the notice view from the layout.
     */
    public void hideNotice() {
        noticeShown = false;
        mNoticeView.setVisibility(View.GONE);
    }

    /**
     * If the money tab is already current, this counts as a reselect and only notifies its
     * fragment.
     */
    public void selectMoneyTab() {
        selectTab(R.id.tv_tab_money);
    }

    public View getBottomNavigationView() {
        return mBottomNavigationView;
    }


    /**
     * The title and content interpolate the app name and the user's money; only the exit listener
     * finishes the activity.
     */
    private void showExitDialog() {
        String title = getString(R.string.txt_exit_title, getString(R.string.app_name));
        String content = getString(R.string.txt_exit_content, AppUser.getInstance().getUser().getMoney());
        new ExitDialog.Builder(this).setTitle(title).setContent(content).setListener(new ExitDialog.OnExitListener() {
            @Override
            public void onExit() {
                MainActivity.this.finish();
            }
        }).build().show();
    }


    /**
     * Every view registered in onCreate has a tab id that selectTab handles.
     */
    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * A call may carry one or both positions, and the values stay in fields between calls. For
     * example, new_top_pos in one call and invite_left_pos in a later one start the guide, which
     * receives both positions plus the hasNewbieTask extra. Once both are set, every further call
     * starts the guide again.
     */
    public void launchNewGuideWhenReady(Bundle bundle) {
        if (bundle.containsKey("new_top_pos")) {
            newTopPos = bundle.getInt("new_top_pos");
        }
        if (bundle.containsKey("invite_left_pos")) {
            inviteLeftPos = bundle.getInt("invite_left_pos");
        }
        if (newTopPos == -999 || inviteLeftPos == -999) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("new_top_pos", newTopPos);
        params.putInt("invite_left_pos", inviteLeftPos);
        params.putBoolean("hasNewbieTask", getIntent().getBooleanExtra("hasNewbieTask", false));
        DeviceUtils.startActivity(this, NewGuideActivity.class, params);
        // Turns off the transition animation for the guide.
        overridePendingTransition(0, 0);
    }

    /**
     * Back never finishes the activity directly; it always opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Sends the user's uid and session id in a PUT and lets saveUserInfo store the live account
     * that comes back.
     */
    private void checkUserStatus() {
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        requestPut("/app/girl_task/user_check.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject result) {
                saveUserInfo(isSuccess, result);
            }
        });
    }

    /**
     * With code 0 and a data object, copies userId, sessionId, userName and nickName into AppUser,
     * each an empty string when absent. A failure or any other code changes nothing. Unlike the
     * other callbacks, it does not check isFinishing.
     */
    private void saveUserInfo(boolean isSuccess, JSONObject result) {
        if (!isSuccess) {
            return;
        }
        if (result == null) {
            return;
        }
        if (result.optInt("code") == 0) {
            JSONObject object = result.optJSONObject("data");
            if (object != null) {
                AppUser.getInstance().setLiveUid(object.optString("userId", ""));
                AppUser.getInstance().setLiveSession(object.optString("sessionId", ""));
                AppUser.getInstance().setLiveUserName(object.optString("userName", ""));
                AppUser.getInstance().setLiveNickName(object.optString("nickName", ""));
            }
        }
    }

    /**
     * Fragment重新被点击事件处理
     */
    public interface TabReselectListener {
        void onTabReselected();
    }

}

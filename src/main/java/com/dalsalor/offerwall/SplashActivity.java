/*
 * Fullscreen launch screen that records device details into AppConfig's static fields. It first
 * secures the storage permission when DeviceIdHelper reports a pending SD-card id, then asks the
 * server for a session after one second. A code-0 reply saves the server config and acts on its
 * result value: it stores the user, redirects to FastLoginActivity, shows a toast, or shows a
 * dialog that ends the process. For a stored user, a new registration sees a poster pager whose
 * last page opens MainActivity; otherwise MainActivity opens at once.
 */
package com.dalsalor.offerwall;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.cj.lib.app.config.ChannelProvider;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.cj.lib.app.util.SystemUtils;
import com.cj.lib.register.helper.RegisterHelper;
import com.dalsalor.offerwall.util.AppConfig;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.tendcloud.tenddata.TDGAAccount;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AfterPermissionGranted;

public class SplashActivity extends BaseCompatActivity {

    @BindView(R.id.vp_poster)
    ViewPager mViewPagerPoster;
    /**
     * Delay in milliseconds before the session request; 1000 posts it one second after the
     * permission check passes.
     */
    private int delayMillis = 1000;
    /**
     * Created along with the activity, so it posts to the main thread. onDestroy nulls it, and
     * saveUserAndEnter checks for that before posting.
     */
    private Handler handler = new Handler();
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled by saveUserAndEnter and passed to MainActivity both on the direct path and from the
     * last-poster tap.
     */
    private Bundle launchExtras = new Bundle();
    private Dialog tipsDialog;
    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before super.onCreate, because requestWindowFeature throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        pageName = "闪屏";
        // title and content are kept for the settings dialog shown on denial; title takes the app
        // name as a format argument.
        title = getString(R.string.rationable_title, getString(R.string.app_name));
        content = getString(R.string.rationable_content);
        initPosterPager();
        initAppInfo();
        EventReporter.reportEvent(getBaseContext(), "u_splash");
    }

    /**
     * Three drawables back the pager. Only the page at getCount() - 1, position 2 here, gets a
     * listener, which shows that page's loading indicator and opens MainActivity with
     * launchExtras.
     */
    private void initPosterPager() {
        final int[] posters = {R.drawable.ic_poster1, R.drawable.ic_poster2, R.drawable.ic_poster3};
        mViewPagerPoster.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return posters.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 打气筒
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.progress_poster, container, false);
                //打气筒下的View
                ImageView ivPoster = (ImageView) view.findViewById(R.id.iv_poster);
                ivPoster.setImageResource(posters[position]);
                if (position == getCount() - 1) {
                    ivPoster.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                            DeviceUtils.startActivity(SplashActivity.this, MainActivity.class, launchExtras);
                            SplashActivity.this.finish();
                        }
                    });
                }
                // The inflated page is added to the container and returned as its own key, which
                // is why isViewFromObject compares by identity and destroyItem removes the key
                // itself.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending posts, including a session request still in its delay, are removed so they
        // cannot run after destroy. Nulling the handler then tells the background user task not to
        // post.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // A dialog still showing is dismissed so its window does not outlive the activity.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

    private void initAppInfo() {
        collectDeviceInfo(getApplicationContext());
        checkPermissionsThenSession();
    }

    /**
     * While DeviceIdHelper reports the SD-card id as pending, the permission is requested and the
     * session waits. The flow returns here through onRequestPermissionsResult and
     * onPermissionGranted.
     */
    private void checkPermissionsThenSession() {
        if (DeviceIdHelper.isSdCardIdPending(this)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
            return;
        }
        Logger.info("***", "init mDelay: " + delayMillis);
        // 延时1s请求会话
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSession();
            }
        }, delayMillis);
    }

    /**
     * Fills the static device fields of the imported util AppConfig. If the package lookup fails,
     * versionCode falls back to "0000".
     */
    private void collectDeviceInfo(Context context) {
        AppConfig.deviceModel = DeviceUtils.getDeviceModel();
        AppConfig.statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        AppConfig.cpuCount = DeviceUtils.getCpuCount();
        AppConfig.deviceId = DeviceIdHelper.getOrCreateId(context);
        AppConfig.imei = DeviceIdHelper.getImei(context);
        AppConfig.imsi = SystemUtils.getImsi(context);
        AppConfig.densityDpi = DeviceUtils.getScreenDensity(context);
        AppConfig.sdkVersion = DeviceUtils.getSdkVersion();
        AppConfig.packageName = getPackageName();
        AppConfig.channelName = DeviceIdHelper.getChannel(context);
        Logger.info("***", "channel: " + AppConfig.channelName);
        try {
            AppConfig.versionCode = "" + DeviceUtils.getVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.versionCode = "0000";
            e.printStackTrace();
        }
        // totalMemoryMb is filled asynchronously, so code reading it is not guaranteed to see it
        // set.
        DeviceUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                AppConfig.totalMemoryMb = DeviceUtils.getTotalMemoryMb();
            }
        });
    }

    private void requestSession() {
        RequestParams params = new RequestParams();
        params.addParam("did", DeviceIdHelper.getSavedDeviceId(this));
        requestPost("/app/user/session.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean isSuccess, JSONObject jsonObj) {
                handleSessionResponse(isSuccess, jsonObj);
            }
        });
    }

    /**
     * The code is read with getInt, so a reply without it, or a code-0 reply missing data,
     * infoConfig or result, ends in the printed JSONException with nothing shown. Codes 1 and 2
     * show the server's desc or a default, and other codes are ignored.
     */
    private void handleSessionResponse(boolean isSuccess, JSONObject jsonObj) {
        Logger.warn("***", "handleSessionResponse: " + jsonObj.toString());
        if (!isSuccess) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        try {
            int code = jsonObj.getInt("code");
            if (code == 1) {
                // 非法操作
                DeviceUtils.showToast(this, jsonObj.optString("desc", "非法操作,请重启"));
            } else if (code == 2) {
                // 内部错误
                DeviceUtils.showToast(this, jsonObj.optString("desc", getString(R.string.toast_txt_internal_error)));
            } else if (code == 0) {
                final JSONObject data = jsonObj.getJSONObject("data");
                // 保存配置
                JSONObject configJsonObj = data.getJSONObject("infoConfig");
                // Saving the config, switching logging and starting the register service all
                // happen before result is examined, so they run for every result value. A missing
                // release_loggable reads as 0 and turns logging off.
                saveConfig(configJsonObj);
                int releaseLoggable = configJsonObj.optInt("release_loggable");
                Logger.setLoggable(releaseLoggable > 0);
                RegisterHelper.startRegisterService(this, "app.server.example", AppConfig.channelName, ChannelProvider.getInstance().getChannelId(this));

                int result = data.getInt("result");
                if (result == 0) {
                    // 保存用户信息
                    saveUserAndEnter(data);
                } else if (result == 1) {
                    AndroidApplication.getInstance().finishAllActivities();
                    // Called right after finishing every activity, so no transition animation
                    // plays before FastLoginActivity opens.
                    overridePendingTransition(0, 0);
                    openActivity(FastLoginActivity.class, null);
                    DeviceUtils.showToast(this, jsonObj.optString("desc", "未登录"));
                } else if (result == 2) {
                    DeviceUtils.showToast(this, jsonObj.optString("desc", "账号被禁"));
                } else if (result == 3) {
                    // 账号注销
                    showDestroyTip();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDestroyTip() {
        // The dialog is built once and reused. Any result from it, whatever its id, exits the app.
        if (tipsDialog == null) {
            tipsDialog = new ConfirmDialog(this).setMessage((CharSequence) getString(R.string.tips_destroy)).setDialogTitle("提示").setResultListener(new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(int id) {
                    exitApp();
                }
            });
        }
        tipsDialog.show();
        // After show: ConfirmDialog's onCreate makes it cancelable on the first show.
        tipsDialog.setCancelable(false);
    }

    private void exitApp() {
        // DeviceIdHelper state is reset before System.exit(0) ends the whole process.
        DeviceIdHelper.reset(getApplicationContext());
        System.exit(0);
    }

    private void saveConfig(JSONObject configJsonObj) {
        // This is the package's AppConfig singleton, a different class from the imported util
        // AppConfig that holds the static device fields. The application is marked ready only
        // after parsing finishes.
        com.dalsalor.offerwall.AppConfig.getInstance().parse(configJsonObj);
        AndroidApplication.getInstance().setReady();
    }

    /**
     * Runs on DeviceUtils.executor and stops early if the activity is finishing. The user is
     * updated, saved, flagged and given to TDGAAccount by uid first. The view work is then posted
     * back through handler because it touches views.
     */
    private void saveUserAndEnter(final JSONObject jsonObj) {
        DeviceUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                AppUser.getInstance().updateFromJson(jsonObj);
                AppUser.getInstance().saveUser();
                AppUser.getInstance().setLoggedIn();
                TDGAAccount.setAccount("" + AppUser.getInstance().getUser().getUid());
                // onDestroy may have dropped the handler meanwhile.
                Handler mainHandler = handler;
                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Extras are filled only while the config is not verified; otherwise
                        // launchExtras stays empty and getBoolean("is_register") returns false.
                        // Example: an unverified reply with is_register 1 shows the poster pager
                        // and waits for the last-poster tap, while is_register 0 opens
                        // MainActivity now.
                        if (!com.dalsalor.offerwall.AppConfig.getInstance().isVerified()) {
                            launchExtras.putBoolean("is_register", jsonObj.optInt("is_register") == 1);
                            launchExtras.putDouble("beInvitedAward", jsonObj.optDouble("beInvitedAward", 0));
                            launchExtras.putBoolean("hasNewbieTask", jsonObj.optInt("hasNewbieTask") == 1);
                        }
                        if (launchExtras.getBoolean("is_register")) {
                            mViewPagerPoster.setVisibility(View.VISIBLE);
                        } else {
                            DeviceUtils.startActivity(SplashActivity.this, MainActivity.class, launchExtras);
                            SplashActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs when the user comes back from the settings screen. It proceeds if the permission is now
     * held and asks again otherwise.
     */
    public void checkPermissions() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, permissions)) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * EasyPermissions calls this for request code 1 when its own result handling sees a grant;
     * this class also calls it directly. The device id is fetched again before the session check
     * reruns.
     */
    @AfterPermissionGranted(1)
    public void onPermissionGranted() {
        // 初始化deviceId
        AppConfig.deviceId = DeviceIdHelper.getOrCreateId(this);
        checkPermissionsThenSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry opens the app-settings dialog. An empty grantResults, which
        // Android delivers when the request is interrupted, leaves isDenied false, so it proceeds
        // as granted.
        boolean isDenied = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                isDenied = true;
                break;
            }
        }
        if (isDenied) {
            new AppSettingsDialog.Builder(this).setTitle(title).setRationale(content).build().show();
        } else {
            onPermissionGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppSettingsDialog returns with DEFAULT_SETTINGS_REQ_CODE when the user comes back from
        // system settings, so the permission is checked again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            checkPermissions();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }
}

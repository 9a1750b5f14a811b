/*
 * Singleton that holds the signed-in user and keeps it in a private SharedPreferences file. A User
 * is filled either from a server JSON response (updateFromJson) or from the stored preferences
 * (loadUser), and saveUser writes every field back under "m"-prefixed keys. The login state is a
 * separate "isLogin" flag, so saving the fields and marking the login are independent calls.
 * Per-user live values are kept as one small JSON object stored under the user's id.
 */
package com.dalsalor.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUser implements Serializable {

    private String prefsName = "com.lokinfo.android.gamemarket.offerwall_preferences";
    private SharedPreferences preferences = null;
    private User user = null;

    private static AppUser instance;

    private AppUser() {
        preferences = AndroidApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Created on first call; the constructor opens the preferences through
     * AndroidApplication.getInstance(), so the first call must come after the application's
     * onCreate.
     */
    public static AppUser getInstance() {
        if (instance == null) {
            instance = new AppUser();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 获取当前登录用户信息
     */
    public User getUser() {
        if (user == null) {                    //未从配置中加载
            user = new User();
            if (isLoggedIn()) {
                loadUser();
            }
        } else {                               //已初始化
            // An id of -1 marks a user not yet loaded, because both loadUser and updateFromJson
            // default the id to -1; a logged-in user still at -1 is reloaded from preferences on
            // every call.
            if (isLoggedIn() && user.getId() == -1) { //已登录但内存未加载
                loadUser();
            }
        }
        return user;
    }

    public User getUserInfo() {
        return getUser();
    }

    /**
     * 从json中获取当前登录用户信息并刷新
     */
    public void updateFromJson(JSONObject json) {
        // A null response or an empty object "{}" leaves the current user untouched.
        if (null == json || json.toString().equals("{}")) return;

        if (user == null) {
            user = new User();
        }
        JSONObject userInfo = json.optJSONObject("userInfo");
        // Once userInfo is present, every identity field is overwritten; a key missing from it
        // resets that field to its default, e.g. no "id" sets the id to -1.
        if (null != userInfo && userInfo.length() > 0) {
            user.setSessionId(userInfo.optString("session_id", ""));
            user.setId(userInfo.optInt("id", -1));
            user.setName(userInfo.optString("nickname", ""));
            user.setPhone(userInfo.optString("phone", ""));
            user.setIsDelete(userInfo.optInt("isdel", 0));
            user.setBalance(userInfo.optString("account", "0.00"));
            user.setWxName(userInfo.optString("weixin_nick", ""));
            user.setAliId(userInfo.optString("alipay_id", ""));
            user.setAliName(userInfo.optString("real_name", ""));
            user.setWealthLevel(userInfo.optInt("wealth_level", 0));
            user.setWealthIntegral(userInfo.optInt("wealth_integral", 0));
        }
        JSONObject extInfo = json.optJSONObject("extInfo");
        // extInfo is handled on its own, so a response carrying only extInfo updates rank and
        // income while keeping the identity fields.
        if (null != extInfo && extInfo.length() > 0) {
            user.setWealthRank(extInfo.optString("level_name", ""));
            user.setNextWealthIntegral(extInfo.optInt("next_level_wealth", 0));
            user.setNextWealthRank(extInfo.optString("next_level_name", ""));
            user.setAfterNextWealthIntegral(extInfo.optInt("next2_level_wealth", 0));
            user.setAfterNextWealthRank(extInfo.optString("next2_level_name", ""));
            user.setHistoryIncome(extInfo.optString("history_income", "0.00"));
            user.setTodayIncome(extInfo.optString("today_income", "0.00"));
        }
    }

    /**
     * Does nothing until a user object exists; apply() updates the preferences in memory at once
     * and writes to disk in the background.
     */
    public void saveUser() {
        if (user != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mSessionId", user.getSessionId());
            editor.putInt("mId", user.getId());
            editor.putString("mName", user.getName());
            editor.putString("mPhone", user.getPhone());
            editor.putInt("mIsDelete", user.getIsDelete());
            editor.putString("mBalance", user.getBalance());
            editor.putString("mWxName", user.getWxName());
            editor.putString("mAliId", user.getAliId());
            editor.putString("mAliName", user.getAliName());
            editor.putInt("mWealthLevel", user.getWealthLevel());
            editor.putInt("mWealthIntegral", user.getWealthIntegral());
            editor.putString("mWealthRank", user.getWealthRank());
            editor.putInt("mNextWealthIntegral", user.getNextWealthIntegral());
            editor.putString("mNextWealthRank", user.getNextWealthRank());
            editor.putInt("mAfterNextWealthIntegral", user.getAfterNextWealthIntegral());
            editor.putString("mAfterNextWealthRank", user.getAfterNextWealthRank());
            editor.putString("mHistoryIncome", user.getHistoryIncome());
            editor.putString("mTodayIncome", user.getTodayIncome());
            editor.apply();
        }
    }

    /**
     * Only sets the flag; the user fields must be stored separately with saveUser.
     */
    public void setLoggedIn() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isLogin", true);
        editor.apply();
    }

    /**
     * getUser() runs first, so a logged-in user is loaded before its session is cleared; only the
     * session and the flag are reset, while the id and other stored fields stay in the
     * preferences.
     */
    public void logout() {
        getUser().setSessionId("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isLogin", false);
        editor.putString("mSessionId", getUser().getSessionId());
        editor.apply();
    }

    /**
     * Defaults match updateFromJson except for the two income fields, which become empty strings
     * here rather than "0.00".
     */
    private void loadUser() {
        user.setSessionId(preferences.getString("mSessionId", ""));
        user.setId(preferences.getInt("mId", -1));
        user.setName(preferences.getString("mName", ""));
        user.setPhone(preferences.getString("mPhone", ""));
        user.setIsDelete(preferences.getInt("mIsDelete", 0));
        user.setBalance(preferences.getString("mBalance", "0.00"));
        user.setWxName(preferences.getString("mWxName", ""));
        user.setAliId(preferences.getString("mAliId", ""));
        user.setAliName(preferences.getString("mAliName", ""));
        user.setWealthLevel(preferences.getInt("mWealthLevel", 0));
        user.setWealthIntegral(preferences.getInt("mWealthIntegral", 0));
        user.setWealthRank(preferences.getString("mWealthRank", ""));
        user.setNextWealthIntegral(preferences.getInt("mNextWealthIntegral", 0));
        user.setNextWealthRank(preferences.getString("mNextWealthRank", ""));
        user.setAfterNextWealthIntegral(preferences.getInt("mAfterNextWealthIntegral", 0));
        user.setAfterNextWealthRank(preferences.getString("mAfterNextWealthRank", ""));
        user.setHistoryIncome(preferences.getString("mHistoryIncome", ""));
        user.setTodayIncome(preferences.getString("mTodayIncome", ""));
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("isLogin", false);
    }

    /**
     * All live values for a user are kept in one JSON object stored under the string form of
     * getId(). For example, 42 maps to key "42" holding {"liveUid":...}. If the stored JSON
     * cannot be parsed, nothing is saved. commit() writes synchronously.
     */
    private void saveLiveValue(String param, String value) {
        // The id comes through getUser(), so a logged-in user is loaded first; with no loaded user
        // the id is -1 and values are stored under key "-1".
        int uid = AppUser.getInstance().getUser().getId();
        String liveJson = this.preferences.getString(String.valueOf(uid), null);
        SharedPreferences.Editor editor = this.preferences.edit();
        JSONObject jsonObject = null;
        try {
            // Starting from an empty object means the first value creates {"param": value}; later
            // calls keep other keys and replace only the same param.
            jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(liveJson)) {
                jsonObject = new JSONObject(liveJson);
            }
            jsonObject.put(param, value);
            editor.putString(String.valueOf(uid), jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when nothing is stored for this user, and an empty string when the param is
     * absent or the stored JSON cannot be parsed.
     */
    private String getLiveValue(String param) {
        int uid = AppUser.getInstance().getUser().getId();
        String res = this.preferences.getString(String.valueOf(uid), null);
        if (TextUtils.isEmpty(res)) return null;

        JSONObject jsonObject;
        String value = "";
        try {
            jsonObject = new JSONObject(res);
            value = jsonObject.optString(param, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Each setter stores one key in the user's live JSON; only uid and session have getters here.
     */
    public void setLiveUid(String uid) {
        saveLiveValue("liveUid", uid);
    }

    public String getLiveUid() {
        return getLiveValue("liveUid");
    }

    public void setLiveSession(String session) {
        saveLiveValue("liveSession", session);
    }

    public String getLiveSession() {
        return getLiveValue("liveSession");
    }

    public void setLiveNickName(String nickName) {
        saveLiveValue("liveNickName", nickName);
    }

    public void setLiveUserName(String name) {
        saveLiveValue("liveUserName", name);
    }

}

/*
 * Process-wide application object that starts the app's libraries and keeps shared state for its
 * activities. onCreate installs a leak detector, runs AppInitializer and MobSDK, reads the channel
 * name into AppConfig and starts the analytics libraries with it, then publishes itself through a
 * static instance. It tracks open activities in a set, along with the current main activity, a
 * package-name-to-callback map and a ready flag that BaseActivity checks before letting a screen
 * run. Activities join via addActivity and leave via removeActivity, which also finishes them;
 * finishAllActivities ends every tracked one.
 */
package com.dalsalor.offerwall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import cn.shuzilm.core.Main;

import com.cj.lib.app.config.ChannelProvider;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.app.util.Logger;
import com.mob.MobSDK;
import com.dalsalor.offerwall.util.AppConfig;
import com.dalsalor.offerwall.util.AppInitializer;
import com.dalsalor.offerwall.util.MessageCallback;
import com.squareup.leakcanary.LeakCanary;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AndroidApplication extends Application {
    /**
     * Set in onCreate; getInstance() returns null before that runs.
     */
    static private AndroidApplication instance;
    private Set<Activity> activities;
    private Map<String,MessageCallback> packageListeners;//包名监听集合
    private MainActivity mainActivity;
    private boolean ready;
    private boolean finishingAll;

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        AppInitializer.init(this);
        MobSDK.init(AndroidApplication.this);

        // The instance is published only after the three calls above, so during them getInstance()
        // still returns null and they receive the context directly.
        instance = this;
        activities = new HashSet<>();// 管理所有活动的集合
        packageListeners=new HashMap<>();//应用包名监听监听集合

        MobclickAgent.openActivityDurationTrack(false);

        // The channel name must be stored before the Umeng start below and before initTalkingData,
        // since both read AppConfig.channelName.
        AppConfig.channelName=DeviceIdHelper.getChannel(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getUmengAppKey(),  AppConfig.channelName));
        Logger.info("***","getUmengAppKey():"+ getUmengAppKey());
        // Each helper below catches exceptions from its own call and only prints them, so one
        // library failing to start does not stop the others.
        initUserManager();
        initTalkingData();
        initShuzilm();
    }
  //数字联盟
    private void initShuzilm() {
        try {

            Main.init(this, ChannelProvider.getInstance().getChannel(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //talkingdata sdk初始化
    private void initTalkingData() {
        try {
             TalkingDataGA.init(this, getTalkingDataAppId(), AppConfig.channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //init UserManager
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initUserManager() {
        try {
            // Looks up the static UserManager.get(Context) by reflection and invokes it with a
            // null receiver; any Throwable, including a missing method, is caught.
            Method get = UserManager.class.getMethod("get", Context.class);
            get.setAccessible(true);
            get.invoke(null, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        System.gc();
    }

    /**
     * 返回当前Application实例对象
     */
    public static AndroidApplication getInstance() {
        return instance;
    }

    /**
     * 添加一个已打开的Activity To 集合
     */
    public void addActivity(Activity act) {
        activities.add(act);
    }

    /**
     * 从集合移除一个已打开的Activity
     */
    public void removeActivity(Activity act) {
        activities.remove(act);
        // Forget the main activity when it is the one leaving, so getMainActivity() returns null
        // afterwards.
        if (act == mainActivity) {
            mainActivity = null;
        }
        // Skipping activities that are already finishing lets onDestroy and the back handlers both
        // route through here without finishing an activity twice.
        if (!act.isFinishing())
            act.finish();
    }

    /**
     * 关闭所有处于Open状态的Activity
     */
    public void finishAllActivities() {
        finishingAll = true;
        for (Activity act : activities) {
            if (act != null) {
                act.finish();
            }
        }
        // The set is emptied after the loop rather than inside it, so the loop never removes from
        // the set it is walking.
        activities.clear();
        finishingAll = false;
    }

    public void setMainActivity(MainActivity mainAct) {
        this.mainActivity = mainAct;
    }

    public MainActivity getMainActivity() {
        return this.mainActivity;
    }

    public Map<String, MessageCallback> getPackageListeners() {
        return packageListeners;
    }

    public void registerPackageListener(String pkgName,MessageCallback listener){
        // A second registration for the same package replaces the earlier callback; the remove
        // only adds a log line, since put would overwrite anyway.
        if(packageListeners.containsKey(pkgName)){
            packageListeners.remove(pkgName);
            Logger.debug("*-*-","registerPackageChangedListener: 重复添加，已删除,pkg="+pkgName);
        }
        packageListeners.put(pkgName,listener);
        Logger.debug("*-*-","registerPackageChangedListener: 注册安装卸载监听事件,pkg="+pkgName);
    }
    public void unregisterPackageListener(String pkgName){
        if(packageListeners.containsKey(pkgName)){
            packageListeners.remove(pkgName);
            Logger.debug("*-*-","unregisterPackageChangedListener: 移除安装卸载监听事件,pkg="+pkgName);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady() {
        this.ready = true;
    }

    private String getUmengAppKey() {

        return "YOUR_UMENG_APP_KEY";
    }

    private String getTalkingDataAppId() {
        return "YOUR_TALKINGDATA_APP_ID";
    }
}

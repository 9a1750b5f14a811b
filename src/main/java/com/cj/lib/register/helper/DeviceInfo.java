package com.cj.lib.register.helper;

import android.content.Context;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.app.util.DeviceIdHelper;

import org.json.JSONObject;

/**
 * 设备信息上报: the facts RegisterService sends to register the device. The server answers
 * {"code": 0, "data": {"result": 1}} once the device is registered.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Posts the device id (saved by RegisterService), imei, channel, package, version code and
     * network code to host; the result goes to callback on the main thread.
     */
    public void sendCollectInfo(Context context, String host, HttpManager.ResultCallback<JSONObject> callback) {
        HttpManager.RequestParams params = new HttpManager.RequestParams();
        params.addParam("did", DeviceIdHelper.getSavedDeviceId(context));
        params.addParam("imei", DeviceIdHelper.getImei(context));
        params.addParam("channel", DeviceIdHelper.getChannel(context));
        params.addParam("package", context.getPackageName());
        params.addParam("version_code", "" + AppUtil.getVersionCode(context));
        params.addParam("network", "" + AppUtil.getNetworkCode(context));
        HttpManager.getInstance().post(host, "/app/device/register.php", params, callback);
    }
}

package com.cj.lib.register.helper;

import android.content.Context;
import android.content.Intent;

import com.cj.lib.app.register.dao.RegisterDao;
import com.cj.lib.app.register.model.RegisterInfo;
import com.cj.lib.app.util.AppUtil;
import com.cj.lib.register.RegisterService;

/**
 * 设备注册: starts RegisterService and keeps its state in the one row of register_table.
 * Register status 0: no device id yet, 1: device id saved, 2: registered on the server.
 */
public class RegisterHelper {

    /**
     * serverUrl is the register server's host, cn the channel and smKey the device id service's
     * api key; the service waits until all three are non-empty.
     */
    public static void startRegisterService(Context context, String serverUrl, String cn, String smKey) {
        Intent intent = new Intent(context, RegisterService.class);
        intent.putExtra("server_url", serverUrl);
        intent.putExtra("cn", cn);
        intent.putExtra("sm_key", smKey);
        context.startService(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtil.getNetworkType(context) != AppUtil.NetWorkEnum.NETWORK_NONE;
    }

    /**
     * The stored info; the first call inserts a default row.
     */
    public static RegisterInfo getOrCreateInfo(Context context) {
        RegisterDao dao = new RegisterDao(context);
        try {
            RegisterInfo info = dao.query();
            if (info == null) {
                info = new RegisterInfo();
                dao.insert(info);
            }
            return info;
        } finally {
            dao.close();
        }
    }

    public static void saveInfo(Context context, RegisterInfo info) {
        new RegisterDao(context).update(info).close();
    }

    public static int getRegisterStatus(Context context) {
        return getOrCreateInfo(context).getRegisterState();
    }

    public static boolean isRegistered(Context context) {
        return getRegisterStatus(context) == 2;
    }

    public static void setRegisterStatus(Context context, int status) {
        setRegisterStatusWithTime(context, status, getOrCreateInfo(context).getLastUpdateTime());
    }

    public static void setRegisterStatusWithTime(Context context, int status, long lastUpdateTime) {
        RegisterInfo info = getOrCreateInfo(context);
        info.setRegisterState(status);
        info.setLastUpdateTime(lastUpdateTime);
        saveInfo(context, info);
    }
}

/*
 * Background service that polls the check_status endpoint for one withdrawal order, whose id comes
 * from the mOid extra. onStartCommand stores the id and sends the first check. A reply with code 0
 * and data.try equal to 1 schedules another check a minute later on a Handler, up to maxCheckCount
 * requests in total. Any other outcome stops the service.
 */
package com.dalsalor.offerwall.money;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.util.AppApiHelper;

import org.json.JSONObject;

public class WXCheckStatusService extends Service {
    /**
     * Overwritten by each start command; checks still pending from an earlier start will then
     * query the new id.
     */
    private String orderId = "";
    /**
     * Not reset in onStartCommand, so a second start while the service is running shares the count
     * with the first.
     */
    private int checkCount = 0;
    private static int maxCheckCount = 3;
    private static long checkIntervalMs = 60*1000;//1 min

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        orderId = intent.getStringExtra("mOid");
        checkStatus();

        Logger.d("check_status", "onStartCommand: let's check the status with the given mOid = " + orderId);
        // A restart after the process was killed gets its intent again, never a null one.
        return START_REDELIVER_INTENT;
    }

    private void checkStatus() {
        // Counts requests sent, not retries, because it is incremented before each one. With
        // maxCheckCount 3, checks go out at about 0, 1 and 2 minutes, and the third reply stops
        // the service whatever try says.
        checkCount ++;
        RequestParams params = new RequestParams();
        params.addParam("order_id", orderId);
        AppApiHelper.postDefault("/app/cash/weixin/check_status.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject json) {
                // On network failure, a nonzero code or missing "data", no retry is scheduled and
                // the service stops.
                if (success && json.optInt("code", -1) == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // A missing try counts as 0, so only an explicit 1 keeps the polling
                        // going.
                        int tryAgain = data.optInt("try", 0);
                        if (tryAgain == 1 && checkCount < maxCheckCount) {
                            //check status again 1 min later
                            Logger.d("check_status", "onHttpListener: mCount = " + checkCount + ",just wait for 60s...");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkStatus();
                                }
                            }, checkIntervalMs);
                        } else {
                            Logger.d("check_status", "checkStatus: try = " + tryAgain + ",mCount = " + checkCount + ",over mCount and stop...");
                            stopSelf();
                        }
                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        });
    }

}

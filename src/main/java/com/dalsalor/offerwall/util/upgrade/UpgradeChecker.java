/*
 * Posts the app's signing-certificate MD5 to the version-check endpoint. When the reply has code 0
 * and a non-empty "data" object, that object is shown as JSON text in an UpgradeDialogFragment.
 */
package com.dalsalor.offerwall.util.upgrade;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.AppUtil;
import com.dalsalor.offerwall.util.AppApiHelper;
import com.dalsalor.offerwall.widget.UpgradeDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeChecker {

    public static void checkVersion(Context context, final FragmentManager fragmentManager) {
        RequestParams params = new RequestParams();
        String md5Sign = AppUtil.getSignatureMd5(context);
        // Normalises the digest, for example "AB:CD:EF" becomes "abcdef".
        md5Sign = md5Sign.replace(":", "").toLowerCase();
        params.addParam("sign_md5", md5Sign);
        AppApiHelper.postDefault("/app/init/check_version.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject response) {
                try {
                    // The default of -1 makes a reply without "code" count as a failure.
                    int code = response.optInt("code", -1);
                    if (success && code == 0) {
                        // getJSONObject throws when "data" is missing or is not an object. The
                        // catch below then logs it, and no dialog is shown.
                        JSONObject verJo = response.getJSONObject("data");
                        if (verJo != null && verJo.length() > 0) {
                            String verInfo = verJo.toString();
                            UpgradeDialogFragment.newInstance(verInfo).show(fragmentManager, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

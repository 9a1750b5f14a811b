/*
 * Forwards package install and removal broadcasts to listeners that the application keeps by
 * package name: an added package triggers that listener's onSuccess, a removed one its onError,
 * and a replacement is only logged.
 */
package com.dalsalor.offerwall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;

import java.util.Map;

/**
 *　包安装监听接收器
 */
public class PackageChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		if (action != null && data != null) {
			// For a package broadcast the data URI has the form package:<name>, so the
			// scheme-specific part is the bare package name used as the map key.
			String packageName = data.getSchemeSpecificPart();
			AndroidApplication application=AndroidApplication.getInstance();
			if(application==null)
				return;
			Map<String, MessageCallback> listeners = application.getPackageListeners();
			if (listeners == null || listeners.size() <= 0)
				return;
			if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
				// Packages with no registered listener are only logged.
				if (listeners.containsKey(packageName))
					listeners.get(packageName).onSuccess(packageName);
				Logger.info("package install", "安装了 :" + packageName);
			} else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
				if (listeners.containsKey(packageName))
					listeners.get(packageName).onError(packageName);
				Logger.info("package uninstall", "卸载了 :" + packageName);
			} else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
				Logger.info("package replaced", "替换了 :" + packageName);
			}
		}
	}
}

/*
 * Sends a prepared ShareSDK share to QQ or QZone once a QQ or TIM client is found on the device.
 * The constructor stores the target code, parameters, listener and context, and share() reads them
 * later; codes other than 3 and 4 make share() do nothing.
 */
package com.dalsalor.offerwall.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.dalsalor.offerwall.util.DeviceUtils;

public class QqShareAction implements ShareAction {

	private Context context;
	private int shareType;
	private Platform.ShareParams shareParams;
	private PlatformActionListener listener;

	public QqShareAction(final int shareType, final Platform.ShareParams shareParams,
			final PlatformActionListener listener, final Context context) {
		this.context = context;
		this.shareType = shareType;
		this.shareParams = shareParams;
		this.listener = listener;
	}

	@Override
	public void share() {
		// Either the QQ package or the TIM package is enough. With neither, a toast asks the user
		// to install QQ and nothing is shared.
		if (!(DeviceUtils.isPackageInstalled("com.tencent.mobileqq")
				|| DeviceUtils.isPackageInstalled("com.tencent.tim"))) {
			DeviceUtils.showToast(context, "请先安装QQ客户端");
			return;
		}
		Platform platform;
		// 3 shares to QQ, 4 to QZone
		switch (shareType) {
			case 3:
				platform = ShareSDK.getPlatform(QQ.NAME);
				if (null != listener) {
					platform.setPlatformActionListener(listener);
				}
				platform.share(shareParams);
				break;
			case 4:
				platform = ShareSDK.getPlatform(QZone.NAME);
				if (null != listener) {
					platform.setPlatformActionListener(listener);
				}
				platform.share(shareParams);
				break;
			default:
				break;
		}
	}
}

/*
 * Sends a prepared ShareSDK share to a WeChat chat or to WeChat Moments when the WeChat package is
 * installed; otherwise a toast asks the user to install WeChat. Values are fixed in the
 * constructor and read only by share(), and codes other than 1 and 2 do nothing.
 */
package com.dalsalor.offerwall.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalsalor.offerwall.util.DeviceUtils;

public class WechatShareAction implements ShareAction {

	private Context context;
	private int shareType;
	private Platform.ShareParams shareParams;
	private PlatformActionListener listener;

	public WechatShareAction(final int shareType, final Platform.ShareParams shareParams,
			final PlatformActionListener listener, final Context context) {
		this.context = context;
		this.shareType = shareType;
		this.shareParams = shareParams;
		this.listener = listener;
	}

	@Override
	public void share() {
		if (DeviceUtils.isPackageInstalled("com.tencent.mm")) {
			Platform platform;
			// 1 shares to a WeChat chat, 2 to WeChat Moments
			switch (shareType) {
				case 1:
					platform = ShareSDK.getPlatform(Wechat.NAME);
					// The listener is attached only when one was given; a null listener leaves the
					// platform's current listener untouched.
					if (null != listener) {
						platform.setPlatformActionListener(listener);
					}
					platform.share(shareParams);
					break;
				case 2:
					platform = ShareSDK.getPlatform(WechatMoments.NAME);
					if (null != listener) {
						platform.setPlatformActionListener(listener);
					}
					platform.share(shareParams);
					break;
				default:
					break;
			}
		} else {
			DeviceUtils.showToast(context, "请先安装微信客户端");
		}
	}
}

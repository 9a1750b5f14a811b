/*
 * Builds ShareSDK parameters with image URL, text and URL through a fluent builder; the private
 * constructor leaves the builder as the only way to get an instance.
 */
package com.dalsalor.offerwall.share;

import cn.sharesdk.framework.Platform;

public class WechatMomentsShareParams extends Platform.ShareParams {

	private WechatMomentsShareParams() {

	}

	public static class WechatMomentsShareParamsBuilder {

		private WechatMomentsShareParams params;

		{
			params = new WechatMomentsShareParams();
		}

		public WechatMomentsShareParamsBuilder withImageUrl(final String imageUrl) {
			params.setImageUrl(imageUrl);
			return this;
		}

		public WechatMomentsShareParamsBuilder withText(final String text) {
			params.setText(text);
			return this;
		}

		public WechatMomentsShareParamsBuilder withUrl(final String url) {
			params.setUrl(url);
			return this;
		}

		/**
		 * Sets share type 2 and hands back the builder's single instance, not a copy.
		 */
		public WechatMomentsShareParams build() {
			params.setShareType(2);
			return params;
		}
	}
}

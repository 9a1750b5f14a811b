/*
 * Builds ShareSDK parameters for a QZone share through a fluent builder; the private constructor
 * leaves the builder as the only way to get an instance.
 */
package com.dalsalor.offerwall.share;

import cn.sharesdk.framework.Platform;

public class QzoneShareParams extends Platform.ShareParams {

	private QzoneShareParams() {

	}

	public static class QzoneShareParamsBuilder {

		private QzoneShareParams params;

		{
			params = new QzoneShareParams();
		}

		public QzoneShareParamsBuilder withText(final String text) {
			params.setText(text);
			return this;
		}

		public QzoneShareParamsBuilder withTitle(final String title) {
			params.setTitle(title);
			return this;
		}

		public QzoneShareParamsBuilder withUrl(final String url) {
			params.setUrl(url);
			return this;
		}

		public QzoneShareParamsBuilder withImageUrl(final String imageUrl) {
			params.setImageUrl(imageUrl);
			return this;
		}

		public QzoneShareParamsBuilder withTitleUrl(final String titleUrl) {
			params.setTitleUrl(titleUrl);
			return this;
		}

		/**
		 * Sets share type 4 and returns the one object the builder holds, so a second build() or a
		 * later with-call changes what was already returned.
		 */
		public QzoneShareParams build() {
			params.setShareType(4);
			return params;
		}
	}
}

/*
 * Platform.ShareParams whose setText override only passes the text to the parent.
 */
package com.dalsalor.offerwall.share;

import cn.sharesdk.framework.Platform;

public class TextShareParams extends Platform.ShareParams {

	@Override
	public void setText(final String text) {
		super.setText(text);
	}
}

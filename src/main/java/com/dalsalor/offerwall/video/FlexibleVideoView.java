/*
 * Swaps VideoView's measuring only when the parent fixes both width and height exactly; the view
 * then takes that full size instead of fitting the video's aspect ratio.
 */
package com.dalsalor.offerwall.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FlexibleVideoView extends VideoView {

	public FlexibleVideoView(Context context) {
		super(context);
	}

	public FlexibleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexibleVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// If either axis is AT_MOST or UNSPECIFIED, VideoView's own aspect-preserving measure
		// runs.
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}

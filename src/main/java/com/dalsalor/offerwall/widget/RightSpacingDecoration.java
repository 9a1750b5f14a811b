/*
 * Adds a fixed right margin after every RecyclerView item. The margin is given in dp and converted
 * to pixels once.
 */
package com.dalsalor.offerwall.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsalor.offerwall.util.DeviceUtils;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * The constructor always replaces this default of 12.
     */
    private int rightSpacing = 12;

    /**
     * @param rightSpacingDp dp
     */
    public RightSpacingDecoration(int rightSpacingDp) {
        rightSpacing = DeviceUtils.dp2px(rightSpacingDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = rightSpacing;
    }

}

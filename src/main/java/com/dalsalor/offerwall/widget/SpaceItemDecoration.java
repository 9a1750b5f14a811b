/*
 * Spaces RecyclerView rows vertically. The first row gets the spacing above and below, and every
 * other row only below. Each gap between rows is therefore one spacing, and the list also starts
 * with one. The constructor converts dp to pixels.
 */
package com.dalsalor.offerwall.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsalor.offerwall.util.DeviceUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 10;

    public SpaceItemDecoration(int spacing) {
        this.spacing = DeviceUtils.dp2px(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = spacing;
        } else {
            // Top is set to 0 explicitly because outRect may carry values from an earlier pass.
            outRect.top = 0;
        }
        outRect.bottom = spacing;
    }
}

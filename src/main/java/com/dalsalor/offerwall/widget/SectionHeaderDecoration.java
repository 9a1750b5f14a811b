/*
 * Draws section headers into the gaps of a RecyclerView list. The provider maps each adapter
 * position to a section key, a title and an amount. A row starts a section when its key differs
 * from the previous row's. getItemOffsets reserves sectionTopHeight above every section-start row,
 * and onDraw paints that row's header into the reserved space. The header is a red dot and a bold
 * title when the title is "今天", otherwise plain text, followed by an optional label and amount.
 * Every row also gets a 10 px bottom gap.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    private SectionDataProvider provider;

    private TextPaint textPaint;
    private TextPaint titlePaint;
    private TextPaint amountPaint;
    private TextPaint labelPaint;
    private Paint dotPaint;
    private TextPaint todayDotPaint;

    /**
     * These initial values are overwritten in the constructor with dp-converted sizes.
     */
    private int leftInset = 24; // 左边距
    private int textGap = 8; // 文本间距

    private int dotSize = 20;
    private int sectionTopHeight;

    public SectionHeaderDecoration(Context context, SectionDataProvider provider) {
        this.provider = provider;
        leftInset = DeviceUtils.dp2px(12.0F);
        textGap = DeviceUtils.dp2px(4.0F);
        dotSize = DeviceUtils.dp2px(10.0F);
        // The same height is reserved in getItemOffsets and used to place the header baseline in
        // onDraw.
        sectionTopHeight = context.getResources().getDimensionPixelSize(R.dimen.section_top_height);

        dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#03b10e"));

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextSize(DeviceUtils.dp2px(18.0F));
        titlePaint.setColor(ContextCompat.getColor(context, R.color.text_33));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(DeviceUtils.dp2px(16.0F));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_66));

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTypeface(Typeface.DEFAULT);
        labelPaint.setTextSize(DeviceUtils.dp2px(13.0F));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.text_66));

        amountPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        amountPaint.setTypeface(Typeface.DEFAULT);
        amountPaint.setTextSize(DeviceUtils.dp2px(13.0F));
        amountPaint.setColor(ContextCompat.getColor(context, R.color.text_ff8534));

        todayDotPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        todayDotPaint.setColor(ContextCompat.getColor(context, R.color.text_red));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // A row being removed has position NO_POSITION, so isSectionStart gives false and the row
        // only gets the bottom gap.
        if (position == 0 || isSectionStart(position)) {
            // 留出头部显示区域: 标题和统计
            outRect.top = sectionTopHeight;
            // This is 10 raw pixels, not dp, so the gap shrinks on denser screens.
            outRect.bottom = 10;
        } else {
            outRect.bottom = 10;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int paddingLeft = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only attached children are visited. Headers therefore scroll with their rows, and
        // headers of off-screen sections are not drawn.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            if (position == 0 || isSectionStart(position)) {
                String title = provider.getSectionTitle(position);
                String amount = provider.getSectionAmount(position);
                int top = child.getTop();

                // The baseline sits a quarter of sectionTopHeight above the row's top, inside the
                // reserved gap. With a 48 px gap and a row top of 300, the text is drawn at y =
                // 300 - 12 = 288.
                drawSectionHeader(c, paddingLeft + leftInset,
                        top - sectionTopHeight / 4, right, title, amount);
            }
        }
    }

    /**
     * 绘制Section标题: 圆点标识+标题+金额
     */
    private void drawSectionHeader(Canvas canvas, float left, float top, int right, String title, String amount) {
        float startX = left;
        if ("今天".equals(title)) {
            // The dot sits at the middle of the title's text height, wherever the header is drawn.
            canvas.drawCircle(startX + dotSize / 2, top + (titlePaint.ascent() + titlePaint.descent()) / 2, dotSize / 2, todayDotPaint);
            // The title starts after the dot's full width plus one text gap.
            startX += textGap + dotSize;
            canvas.drawText(title, startX, top, titlePaint);
            startX += titlePaint.measureText(title);
        } else {
            canvas.drawText(title, startX, top, textPaint);
            startX += textPaint.measureText(title);
        }
        // 数据
        if (amount != null && !"".equals(amount)) {
            String totalAmount = amount + "元";
            float labelWidth = labelPaint.measureText("一共可赚：");
            canvas.drawText("一共可赚：", startX + dotSize, top, labelPaint);
            canvas.drawText(totalAmount, startX + dotSize + labelWidth, top, amountPaint);
        }
    }

    private boolean isSectionStart(int position) {
        if (position == 0) return true;
        // A row on its way out (removal animation) has no adapter position and no section.
        if (position == RecyclerView.NO_POSITION) return false;

        // Positions 0 and NO_POSITION have already returned, so position - 1 is never negative
        // here.
        int prevSectionKey = provider.getSectionKey(position - 1);
        int itemSectionKey = provider.getSectionKey(position);
        // Only neighbouring rows are compared. Two separate runs with the same key each start
        // their own section.
        return prevSectionKey != itemSectionKey;
    }

    public interface SectionDataProvider {
        int getSectionKey(int position);

        String getSectionTitle(int position);

        String getSectionAmount(int position);
    }
}

/*
 * Builds a vertical list of task steps from JSON, with a grey line drawn behind the rows to
 * connect them. setSteps inflates one row per step object and fills in its title, price and
 * description. It shows a video player or a done mark when the data has them, and highlights the
 * row whose step number matches the user's current step. It also records each row with its JSON
 * under the step number. The video methods act on whichever player findViewById returns first in
 * this layout, so with several video rows only that one is reached.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.video.VideoPlayerLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewbieLinearLayout extends LinearLayout {

    private Paint linePaint;
    /**
     * These initial values are replaced in the constructor by 1dp and 9dp in pixels.
     */
    private int lineWidth = 2;
    private int lineOffset = 18;

    /**
     * Keyed by the step number as a string. Each value is a one-entry map from the row view to its
     * step JSON.
     */
    private Map<String, Map<View, JSONObject>> stepViews;
    /**
     * Defaults to 1 until setSteps reads the user's step.
     */
    private int currentStep = 1;
    private int initialStep = 0;

    public NewbieLinearLayout(Context context) {
        this(context, null);
    }

    public NewbieLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewbieLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        lineWidth = DeviceUtils.dp2px(1.0F);
        lineOffset = DeviceUtils.dp2px(9.0F);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#e0e0e0"));
        linePaint.setStrokeWidth(lineWidth);

        stepViews = new HashMap<>();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        // With fewer than two rows there is nothing to connect, so no line is drawn.
        if (count > 1) {
            // vertical line from the first step down to the last one
            int start = lineOffset;
            // The line is lineWidth wide at x = lineOffset and runs from y = lineOffset to the last
            // child's top plus lineOffset. For example, with a 27px offset, a 3px line and a last
            // child top of 600, the rect is (27,27)-(30,627).
            int end = start + lineWidth;
            int bottom;
            View child = getChildAt(count - 1);
            bottom = child.getTop() + lineOffset;
            canvas.drawRect(new Rect(start, start, end, bottom), linePaint);
        }
        // The line is drawn before the children, so the rows, such as their step dots, paint over
        // it.
        super.dispatchDraw(canvas);
    }

    public void setSteps(JSONObject userTaskInfo, JSONArray steps) {
        // A null steps array leaves the existing rows and currentStep untouched.
        if (steps == null)
            return;
        if (userTaskInfo == null) {
            currentStep = 1;
        } else
            currentStep = userTaskInfo.optInt("step", 1);
        if (getChildCount() > 0) {
            // Clearing old rows first lets repeated calls replace the list instead of appending to
            // it.
            removeAllViews();
        }
        int size = steps.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = steps.optJSONObject(i);
            // Entries that are not JSON objects are skipped without adding a row.
            if (json == null)
                continue;
            // optInt gives 0 and optString gives "" when a key is missing, so partial data still
            // produces a row.
            int step = json.optInt("step");
            String stepTitle = json.optString("step_title");
            String stepPrice = json.optString("step_price");
            String stepDesc = json.optString("step_desc");
            JSONObject verifyPoint = json.optJSONObject("verify_point");
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing false inflates the row with this layout's parameters but leaves adding it to
            // addView below.
            View view = inflater.inflate(R.layout.activity_mission_details_newbie, this, false);
            TextView tvStepTitle = view.findViewById(R.id.tv_step_title);
            TextView tvStepPrice = view.findViewById(R.id.tv_step_price);
            TextView tvStepDesc = view.findViewById(R.id.tv_step_desc);
            tvStepDesc.setText(stepDesc);
            tvStepTitle.setText(stepTitle);
            // The price is inserted into the txt_rmb string resource as its format argument.
            tvStepPrice.setText(getContext().getString(R.string.txt_rmb, stepPrice));
            // isNull is true for both a missing key and a JSON null, so the player is shown only
            // for a real video_url.
            if (verifyPoint != null && !verifyPoint.isNull("video_url")) {
                String videoUrl = verifyPoint.optString("video_url");
                VideoPlayerLayout videoLayout = view.findViewById(R.id.video);
                videoLayout.setVideoUrl(videoUrl);
                videoLayout.setVisibility(VISIBLE);
            }
            if (!json.isNull("user_task_step_info")) {
                JSONObject stepInfo = json.optJSONObject("user_task_step_info");
                // Only status 1 shows the success mark; any other value leaves it as inflated.
                int stepStatus = stepInfo.optInt("step_status");
                if (stepStatus == 1) {
                    view.findViewById(R.id.tv_step_status_success).setVisibility(VISIBLE);
                }
            }
            // Only the matching row gets 16sp text, the darker title color and a selected dot. The
            // other rows keep the layout's defaults.
            if (currentStep == step) {
                tvStepTitle.setTextSize(16);
                tvStepTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_33));
                tvStepPrice.setTextSize(16);
                view.findViewById(R.id.view_step_dot).setSelected(true);
            }
            addView(view);
            // Step 2, for example, is stored under the key "2".
            String stepKey = step + "";
            Map<View, JSONObject> storage = new HashMap<>();
            storage.put(view, json);
            // With duplicate step numbers the later row replaces the earlier entry here, although
            // both rows stay in the layout.
            if (stepViews.containsKey(stepKey)) {
                stepViews.remove(stepKey);
            }
            stepViews.put(stepKey, storage);
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void playVideo() {
        // Returns null only when no row contains the video id.
        VideoPlayerLayout videoLayout = findViewById(R.id.video);
        if (videoLayout != null) {
            videoLayout.triggerPlay();
        }
    }

    public void setOnPlayEnd(VideoPlayerLayout.PlayEndListener playEndListener) {
        VideoPlayerLayout videoLayout = findViewById(R.id.video);
        if (videoLayout != null) {
            videoLayout.setOnPlayEnd(playEndListener);
        }
    }

    public void reloadVideo() {
        VideoPlayerLayout videoLayout = findViewById(R.id.video);
        if (videoLayout != null) {
            videoLayout.reload();
        }
    }

    public void releaseVideo() {
        VideoPlayerLayout videoLayout = findViewById(R.id.video);
        if (videoLayout != null) {
            videoLayout.release();
        }
    }

    public boolean handleVideoBackPressed() {
        VideoPlayerLayout videoLayout = findViewById(R.id.video);
        // Returns false when there is no player, so the caller handles the back press itself.
        return videoLayout != null && videoLayout.handleBackPressed();
    }
}

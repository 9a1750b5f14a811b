/*
 * A vertical list of task steps drawn over a connecting line and rebuilt from JSON by setSteps.
 * Each step becomes an inflated row with its title, price and status labels. The row matching the
 * current step from status is enlarged and also gets its description, guide images and a web view.
 * Rows and their step JSON are kept in stepViewMap under the step number, and the later methods
 * use that map to read or update the current step. setSteps also records the current step's upload
 * flag, status and start time for the getters.
 */
package com.dalsalor.offerwall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalor.offerwall.PreviewActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalLineLinearLayout extends LinearLayout {

    private Paint linePaint;
    /**
     * The constructor replaces both defaults with 1dp and 9dp converted to pixels.
     */
    private int lineWidth = 2;
    private int lineOffset = 18;
    /**
     * Keyed by step number as text, e.g. "2". Each value holds one entry that maps the row view to
     * its step JSON.
     */
    private Map<String, Map<View, JSONObject>> stepViewMap;
    /**
     * The step number taken from status; it is 1 when status is null or has no step.
     */
    private int currentStep = 1;
    /**
     * The is_upload value of the current step, written only when a row's step number matches
     * currentStep.
     */
    private int uploadEnabled = 0;

    /**
     * 该步的领取状态
     */
    private int buttonStatus = 0;
    private int stepLimit = 0;
    private long stepStartTime = 0l;

    public VerticalLineLinearLayout(Context context) {
        this(context, null);
    }

    public VerticalLineLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the sizes and paint are set up once whichever one
     * inflation uses.
     */
    public VerticalLineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineWidth = DeviceUtils.dp2px(1.0F);
        lineOffset = DeviceUtils.dp2px(9.0F);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#e0e0e0"));
        linePaint.setStrokeWidth(lineWidth);

        stepViewMap = new HashMap<>();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount > 1) {
            int endY = getChildAt(childCount - 1).getTop();
            // The line runs from lineOffset down to lineOffset below the top of the last row, and
            // it is drawn before the children so the rows paint over it. E.g. at 3 px per dp with
            // the last row's top at 600, the rect spans x 27..30 and y 27..627. With one row or
            // none, no line is drawn.
            canvas.drawRect(new Rect(lineOffset, lineOffset, lineOffset + lineWidth, endY + lineOffset), linePaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Rebuilds every row. A null steps leaves the current rows untouched. buttonStatus and
     * stepStartTime come from the current step's user_task_step_info, and are 0 when it has none.
     */
    public void setSteps(JSONObject status, JSONArray steps) {
        if (steps == null) {
            return;
        }

        /**
         * 如果status为空
         */
        if (status == null) {
            currentStep = 1;
        } else {
            currentStep = status.optInt("step", 1);
        }
        buttonStatus = 0;
        stepStartTime = 0l;

        // Rows and their map entries from an earlier call go together.
        stepViewMap.clear();
        if (getChildCount() > 0) {
            removeAllViews();
        }
        int stepsSize = steps.length();
        for (int i = 0; i < stepsSize; i++) {
            JSONObject step = steps.optJSONObject(i);
            if (step == null) {
                continue;
            }
            int stepIndex = step.optInt("step");
            String title = step.optString("step_title");
            String price = step.optString("step_price");
            String stepDesc;

            // Inflated with this layout as parent for its layout params but not attached; addView
            // attaches it after binding.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.activity_mission_details_step_intro, this, false);
            TextView titleTextView = item.findViewById(R.id.tv_step_title);
            TextView priceTextView = item.findViewById(R.id.tv_step_price);
            titleTextView.setText(title);
            priceTextView.setText(getContext().getString(R.string.txt_rmb, price));

            int stepType = step.optInt("step_type");
            TextView successTv = item.findViewById(R.id.tv_step_status_success);
            TextView failTv = item.findViewById(R.id.tv_step_status_not_pass);
            TextView reviewFail = item.findViewById(R.id.tv_step_status_fail);
            TextView reviewDesc = item.findViewById(R.id.tv_step_status_fail_desc);
            // isNull is true both when the key is missing and when it holds JSON null.
            if (!step.isNull("user_task_step_info")) {
                JSONObject userTaskStepInfo = step.optJSONObject("user_task_step_info");
                int stepStatus = userTaskStepInfo.optInt("step_status");
                long startTime = userTaskStepInfo.optLong("start_time");
                // Only the current step's info feeds the button status and start time; other steps
                // only set their labels.
                if (currentStep == stepIndex) {
                    buttonStatus = stepStatus;
                    stepStartTime = startTime;
                }
                JSONArray uploadInfos = userTaskStepInfo.optJSONArray("upload_info");
                //1:已完成;2:进行中;3:未完成;
                switch (stepStatus) {
                    case 1:
                        successTv.setVisibility(VISIBLE);
                        break;
                    case 2:
                        long elapsed = System.currentTimeMillis() - startTime;
                        // Review labels appear only when the start time lies in the past and at
                        // least one upload exists, and only the first upload's status is read.
                        if (elapsed > 0 && uploadInfos != null && uploadInfos.length() > 0) {
                            JSONObject upload = uploadInfos.optJSONObject(0);
                            //1通过2审核中3失败
                            int uploadStatus = upload.optInt("status");
                            switch (uploadStatus) {
                                case 1:
                                    break;
                                case 2:
                                    reviewFail.setText("正在审核");
                                    reviewFail.setVisibility(VISIBLE);
                                    break;
                                case 3:
                                    reviewFail.setText("审核失败");
                                    reviewFail.setVisibility(VISIBLE);
                                    // Step type 1 also gets a re-upload explanation; other types
                                    // show only the failure label.
                                    if (stepType == 1) {
                                        stepDesc = "审核失败，我们会在您重新上传截图后为您再次审核";
                                        reviewDesc.setText(stepDesc);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                        failTv.setVisibility(VISIBLE);
                        break;
                }
            }

            //如果是本步骤则显示详情
            if (currentStep == stepIndex) {
                titleTextView.setTextSize(16);
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_33));
                priceTextView.setTextSize(16);

                // stepDesc is reassigned here: the review explanation above went to the failure
                // description view, and this text goes to the step description view.
                stepDesc = step.optString("step_desc");
                uploadEnabled = step.optInt("is_upload");
                // Falls back to null, not an empty string, when the key is missing.
                String uploadDescUrl = step.optString("upload_desc_url", null);

                bindUploadImages(item, step.optJSONArray("upload_desc_img"));

                View dot = item.findViewById(R.id.view_step_dot);
                TextView stepDescTV = item.findViewById(R.id.tv_step_desc);
                WebView descWebView = item.findViewById(R.id.wv);

                dot.setSelected(true);
                stepDescTV.setText(stepDesc);
                stepDescTV.setVisibility(VISIBLE);
                bindDescWebView(descWebView, uploadDescUrl);
            }
            // Every step object gets a row, current or not. Null array entries were skipped
            // earlier and get neither a row nor a map entry.
            addView(item);
            String stepIndexName = "" + stepIndex;
            Map<View, JSONObject> viewJsonMap = new HashMap<>();
            viewJsonMap.put(item, step);
            // A repeated step number replaces the earlier map entry, while both rows stay in the
            // layout.
            if (stepViewMap.containsKey(stepIndexName)) {
                stepViewMap.remove(stepIndexName);
            }
            stepViewMap.put(stepIndexName, viewJsonMap);
        }
    }

    /**
     * Adds the step's guide images as 96dp squares in a horizontal strip. An absent or empty array
     * leaves the guide label and the strip as the layout has them.
     */
    private void bindUploadImages(View item, JSONArray uploadDescImgs) {
        if (uploadDescImgs == null || uploadDescImgs.length() <= 0) {
            return;
        }

        item.findViewById(R.id.tv_guide).setVisibility(VISIBLE);

        View scroller = item.findViewById(R.id.hsv);
        scroller.setVisibility(VISIBLE);
        LinearLayout imageContainer = item.findViewById(R.id.ll_pics);
        // Clearing first keeps child index i in line with urls index i, which the click tags rely
        // on.
        if (imageContainer.getChildCount() > 0) {
            imageContainer.removeAllViews();
        }

        // One LayoutParams instance is shared by every image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(96.0F),
                DeviceUtils.dp2px(96.0F));
        int total = uploadDescImgs.length();
        final ArrayList<String> urls = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            String imageUrl = uploadDescImgs.optString(i);
            ImageView iv = new ImageView(imageContainer.getContext());
            iv.setLayoutParams(params);
            ImageLoader.loadImageNoPlaceholder(iv.getContext(), imageUrl, iv);
            imageContainer.addView(iv);
            urls.add(imageUrl);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (urls.size() > 0) {
                    // The tag is the image's index, so the preview opens on the tapped image, e.g.
                    // tapping the third image passes POSITION 2 with the full URL list.
                    int position = (int) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("URL", urls);
                    bundle.putInt("POSITION", position);
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        };
        int children = imageContainer.getChildCount();
        for (int i = 0; i < children; i++) {
            View iv = imageContainer.getChildAt(i);
            iv.setTag(i);
            iv.setOnClickListener(listener);
        }
    }

    /**
     * Counts distinct step numbers, not rows.
     */
    public int getStepCount() {
        return stepViewMap == null ? 0 : stepViewMap.size();
    }

    /**
     * When the current step has no user_task_step_info, gives it one with step_status 2, so later
     * reads through getCurrentStepInfo see that status. Existing info is left as it is, and
     * neither the row labels nor buttonStatus change.
     */
    public void markStepSubmitted() {
        if (stepViewMap.containsKey("" + currentStep)) {
            for (JSONObject step : stepViewMap.get("" + currentStep).values()) {
                try {
                    JSONObject taskStepInfo = new JSONObject();
                    if (step.isNull("user_task_step_info")) {
                        taskStepInfo.put("step_status", 2);
                        step.put("user_task_step_info", taskStepInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The inner map holds one entry, so the loop only visits the first.
                break;
            }
        }
    }

    /**
     * Updates the current row in place: it shows the reviewing label and clears and hides the
     * failure explanation.
     */
    public void showReviewing() {
        if (stepViewMap.containsKey("" + currentStep)) {
            for (View view : stepViewMap.get("" + currentStep).keySet()) {
                TextView reviewFail = view.findViewById(R.id.tv_step_status_fail);
                TextView reviewDesc = view.findViewById(R.id.tv_step_status_fail_desc);
                reviewFail.setText("正在审核");
                reviewFail.setVisibility(VISIBLE);
                reviewDesc.setText("");
                reviewDesc.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * Returns the step JSON stored for the current step, or null when no row has that step number.
     */
    public JSONObject getCurrentStepInfo() {
        if (stepViewMap.containsKey("" + currentStep)) {
            for (JSONObject step : stepViewMap.get("" + currentStep).values()) {
                return step;
            }
        }
        return null;
    }

    /**
     * The order is fixed: current step, then the is_upload flag, then the current step's
     * step_status.
     */
    public int[] getCurrentButtonStatus() {
        return new int[]{currentStep, uploadEnabled, buttonStatus};
    }

    public long getCurrentStepStartTime() {
        return stepStartTime;
    }

    /**
     * Links tapped inside the page are not followed in the web view; returning true hands them to
     * openUrl instead.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindDescWebView(WebView view, String url) {
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
        }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                return true;
            }
        });
        view.loadUrl(url);
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can handle the link, a centered toast asks the user to copy it into a
        // browser instead.
        if (i.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(i);
        } else {
            DeviceUtils.showCenterToast(getContext(), "打开连接失败，请复制链接到浏览器打开");
        }
    }
}

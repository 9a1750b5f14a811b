package com.dalsalor.offerwall.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalor.offerwall.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpMarqueeView extends LinearLayout implements Animator.AnimatorListener {
    private Context context;
    private TextView titleView;
    private TextView timeView;
    private AnimatorSet animatorIn;
    private AnimatorSet animatorOut;
    private List<String> list;
    private MarqueeHandler handler;
    private int index;
    private String titleText;
    private String timeText;

    private IGetData dataProvider;

    public UpMarqueeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public UpMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.marquee_view_layout, this, true);
        titleView = findViewById(R.id.tv_marquee_title);
        timeView = findViewById(R.id.tv_marquee_time);
    }

    private void initExitAnimator() {
        // The text leaves 40 px upward while fading out; the enter set brings it in from 40 px
        // below.
        ObjectAnimator slide = ObjectAnimator.ofFloat(this, "translationY", 0, -40);
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        animatorOut = new AnimatorSet();
        animatorOut.play(slide).with(fade);
        animatorOut.setDuration(200);
        // Only the exit set has this listener, so onAnimationEnd always means the exit has
        // finished and the text can be swapped.
        animatorOut.addListener(this);
    }

    private void initEnterAnimator() {
        ObjectAnimator slide = ObjectAnimator.ofFloat(this, "translationY", 40, 0);
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        animatorIn = new AnimatorSet();
        animatorIn.play(slide).with(fade);
        animatorIn.setDuration(200);
    }

    private void showItem(String title, String time) {
        // An empty title or time skips the animation, but the caller still advances index and
        // schedules the next item.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(time)) return;
        titleText = title;
        timeText = time;

        if (animatorOut == null) initExitAnimator();
        animatorOut.start();

    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    // The exit animation has finished: swap in the new text and slide it in.
    @Override
    public void onAnimationEnd(Animator animator) {
        showCurrentText();
        if (animatorIn == null) initEnterAnimator();
        animatorIn.start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * Restarts from the first item; a null or empty list stops the marquee, clears both texts and
     * calls onEmpty instead.
     */
    public void startScroll(int interval) {
        if (list != null && list.size() != 0) {
            if (handler == null) handler = new MarqueeHandler(this);
            index = 0;
            // Clear pending messages so a restart never runs two item chains at once.
            handler.removeCallbacksAndMessages(null);
            titleView.setText("");
            timeView.setText("");
            // arg1 carries the interval in milliseconds between items, and arg2 = 1 marks
            // the first message.
            Message message = handler.obtainMessage(1, interval, 1);
            handler.sendMessage(message);
        } else {
            // A running pass would read the new list on its next item and divide by its size.
            stopScroll();
            if (dataProvider != null) dataProvider.onEmpty();
            titleView.setText("");
            timeView.setText("");
        }
    }

    public void stopScroll() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void setIGetData(IGetData dataProvider) {
        this.dataProvider = dataProvider;
    }

    public interface IGetData {
        void onLoopEnd();

        void onEmpty();
    }

    public static final class MarqueeHandler extends Handler {
        private WeakReference<UpMarqueeView> viewRef;

        MarqueeHandler(UpMarqueeView view) {
            viewRef = new WeakReference<>(view);
        }

        // Items are "title|time"; arg1 holds the delay between items, arg2 is 1 only for the first message.
        @Override
        public void handleMessage(Message msg) {
            // Only the weak reference holds the view, so a queued message keeps no gone view alive.
            UpMarqueeView view = viewRef.get();
            if (view == null || msg.what != 1) return;
            // arg2 is 0 on every message after the first, so onLoopEnd is never reported at
            // startup even though index starts at 0.
            if (view.index >= view.list.size() && msg.arg2 == 0 && view.dataProvider != null) {
                // Back to the first item, so the next pass reports its end once too.
                view.index = 0;
                view.dataProvider.onLoopEnd();
            }

            // The modulo wraps the growing index: with 3 items, index 4 shows item 1.
            int id = view.index % view.list.size();
            String item = view.list.get(id);
            String[] text = item.split("\\|");
            // An item without a "|" schedules no next message, so the marquee stops at that item.
            if (text.length >= 2) {
                view.showItem(text[0], text[1]);
                view.index++;
                Message newmsg = Message.obtain(this, 1, msg.arg1, 0);
                sendMessageDelayed(newmsg, msg.arg1);
            }
        }
    }

    private void showCurrentText() {
        // Only the title is parsed as HTML; the time is shown as plain text.
        titleView.setText(Html.fromHtml(titleText));
        timeView.setText(timeText);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTimeColor(int color) {
        timeView.setTextColor(color);
    }

    public void setTimeTextGone(boolean gone) {
        timeView.setVisibility(gone ? GONE : VISIBLE);
    }
}

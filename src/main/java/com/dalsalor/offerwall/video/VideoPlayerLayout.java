/*
 * A video player built on a frame layout that creates a fresh FlexibleVideoView for each playback.
 * It moves through ready, preparing, playing, pause and complete states. A handler posts message 1
 * to refresh the time text and bars every 300 ms, and message 2 to hide the controls later. For
 * fullscreen, a second instance is added to the Activity content view under a fixed id and started
 * with startPlayback. That copy reports back through ProgressListener.onBack, which the inline
 * player turns into exitFullscreen. Several methods cast getContext() to Activity, so the view
 * needs an Activity context.
 */
package com.dalsalor.offerwall.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VideoPlayerLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	// 播放状态
	private static final int PLAY_STATE_READY = 1;
	private static final int PLAY_STATE_PREPARING = 2;
	private static final int PLAY_STATE_PLAYING = 3;
	private static final int PLAY_STATE_PAUSE = 4;
	private static final int PLAY_STATE_COMPLETE = 5;

	public ImageView backButton;
	public ImageView playButton;
	public ImageView scaleButton;
	public ImageView thumbView;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private ProgressBar percentProgress;
	private ProgressBar loadingProgress;
	private LinearLayout controlBar;
	private FrameLayout videoContainer;
	/**
	 * Set to null in onDetachedFromWindow and rebuilt in onAttachedToWindow.
	 */
	private VideoPlayerHandler handler;

	/**
	 * Null until the first preparePlayer; each prepare replaces it with a new view.
	 */
	private FlexibleVideoView videoView;

	/**
	 * Inline, this defaults to calling exitFullscreen; startPlayback replaces it in the fullscreen
	 * copy with the inline player's listener, so the copy's back, scale and completion events
	 * reach the inline player.
	 */
	private ProgressListener progressListener;

	private PlayEndListener playEndListener;

	private int playState = PLAY_STATE_READY;

	/**
	 * State to restore after the fullscreen copy is prepared; read only when fullscreen is true.
	 */
	private int pendingState = PLAY_STATE_READY;

	/**
	 * Position in ms where the next prepared video seeks to; reset to 0 on completion and on
	 * error.
	 */
	private int seekPosition = 0;

	private String videoUrl = "";

	/**
	 * True only in an instance set up by startPlayback.
	 */
	private boolean fullscreen = false;

	public VideoPlayerLayout(Context context) {
		this(context, null);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(Context context) {
		// attachToRoot is true, so the lookups below find children of this layout.
		LayoutInflater.from(context).inflate(R.layout.layout_video_player, this, true);
		backButton = findViewById(R.id.iv_back);
		playButton = findViewById(R.id.iv_play);
		scaleButton = findViewById(R.id.iv_scale);
		thumbView = findViewById(R.id.iv_thumb);
		currentTimeText = findViewById(R.id.tv_cur);
		totalTimeText = findViewById(R.id.tv_tol);
		seekBar = findViewById(R.id.seek_bar);
		percentProgress = findViewById(R.id.pb_percent);
		loadingProgress = findViewById(R.id.pb_loading);
		controlBar = findViewById(R.id.layout_bar);
		videoContainer = findViewById(R.id.layout_container);
		thumbView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		scaleButton.setOnClickListener(this);
		videoContainer.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		handler = new VideoPlayerHandler(this);
		// 全屏返回时的回调，退出全屏
		progressListener = new ProgressListener() {
			@Override
			public void onBack(int playState, int position) {
				exitFullscreen(playState, position);
			}
		};
		// Consuming every touch keeps drags from reaching the SeekBar, so the bar only mirrors
		// playback.
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截触摸事件，进度条不能拖动
				return true;
			}
		});
	}

	/**
	 * Runs on the inline player through its own progressListener: it drops the fullscreen copy and
	 * forces portrait.
	 */
	private void exitFullscreen(int playState, int position) {
		ViewGroup decorView = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT);
		View view = decorView.findViewById(R.id.VIDEO_FULLSCREEN_ID);
		if (view != null) {
			decorView.removeView(view);
		}
		((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The copy finished with fullscreen true and so skipped playEndListener; this branch
		// copies the completion UI here and fires it.
		if (playState == PLAY_STATE_COMPLETE) {
			// 播放完成，在全屏中播放完成返回时
			thumbView.setVisibility(VISIBLE);
			playButton.setVisibility(VISIBLE);
			playButton.setImageResource(R.drawable.ic_play);
			this.playState = PLAY_STATE_COMPLETE;
			if (controlBar.getVisibility() == VISIBLE) {
				controlBar.setVisibility(GONE);
			}
			if (percentProgress.getVisibility() == VISIBLE) {
				percentProgress.setVisibility(GONE);
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			seekPosition = 0;
			if (playEndListener != null) {
				playEndListener.onEnd();
			}
		} else {
			// 从全屏返回，从全屏中的位置继续播放
			seekPosition = position;
			// New prepare seeks to the copy's position, e.g. leaving at 42000 ms starts the new
			// view at 42000 ms.
			preparePlayer();
		}
	}

	public void setVideoUrl(String url) {
		this.videoUrl = url;
	}

	public void setOnPlayEnd(PlayEndListener listener) {
		playEndListener = listener;
	}

	/**
	 * Called from enterFullscreen on the new copy; the back button is shown and wired only here.
	 */
	public void startPlayback(String url, int currentState, int position, ProgressListener progressListener) {
		videoUrl = url;
		pendingState = currentState;
		seekPosition = position;
		this.progressListener = progressListener;
		fullscreen = true;
		backButton.setVisibility(VISIBLE);
		// 返回监听，可以正常回到准备界面
		backButton.setOnClickListener(this);
		scaleButton.setImageResource(R.drawable.ic_video_smallscreen);
		preparePlayer();
	}

	/**
	 * Resets the bars, swaps in a new video view and registers its callbacks, then starts the
	 * progress tick.
	 */
	private void preparePlayer() {
		if (loadingProgress.getVisibility() != VISIBLE) {
			loadingProgress.setVisibility(VISIBLE);
		}
		if (playButton.getVisibility() != GONE) {
			playButton.setVisibility(GONE);
		}
		playState = PLAY_STATE_PREPARING;
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		percentProgress.setProgress(0);
		percentProgress.setSecondaryProgress(0);
		attachVideoView();
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 准备完成代表视频可以加载地了，可以播放
				loadingProgress.setVisibility(GONE);
				// Duration in ms becomes both bars' max, so bar progress equals playback position
				// in ms.
				int video_duration = mp.getDuration();
				percentProgress.setMax(video_duration);
				seekBar.setMax(video_duration);
				seekBar.setProgress(seekPosition);
				percentProgress.setProgress(seekPosition);
				setTimeText(currentTimeText, seekPosition);
				setTimeText(totalTimeText, video_duration);
				thumbView.setVisibility(INVISIBLE);
				// Playback always starts here; in fullscreen the pending state then decides
				// whether it keeps playing or is paused again.
				videoView.seekTo(seekPosition);
				videoView.start();
				playState = PLAY_STATE_PLAYING;
				if (fullscreen) {
					if (pendingState == PLAY_STATE_PLAYING) {
						// Also posts the first tick and hides the controls after 1500 ms.
						resumePlayback();
					} else if (pendingState == PLAY_STATE_PAUSE) {
						pausePlayback();
					}
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				thumbView.setVisibility(VISIBLE);
				playButton.setVisibility(VISIBLE);
				playButton.setImageResource(R.drawable.ic_play);
				playState = PLAY_STATE_COMPLETE;
				if (controlBar.getVisibility() == VISIBLE) {
					controlBar.setVisibility(GONE);
				}
				if (percentProgress.getVisibility() == VISIBLE) {
					percentProgress.setVisibility(GONE);
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
				seekPosition = 0;
				// 如果是在全屏中播放完成
				if (fullscreen && progressListener != null) {
					progressListener.onBack(playState, seekPosition);
				}
				// 非全屏中播放完成，通知播放结束
				if (!fullscreen && playEndListener != null) {
					playEndListener.onEnd();
				}
			}
		});
		// Returning true marks the error as handled, so the MediaPlayer does not go on to the
		// completion callback; the READY state lets a tap prepare again.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DeviceUtils.showToast(getContext(), "视频播放错误" + what);
				// 播放出错了
				loadingProgress.setVisibility(GONE);
				thumbView.setVisibility(VISIBLE);
				playButton.setVisibility(VISIBLE);
				playButton.setImageResource(R.drawable.ic_play);
				playState = PLAY_STATE_READY;
				if (controlBar.getVisibility() == VISIBLE) {
					controlBar.setVisibility(GONE);
				}
				if (percentProgress.getVisibility() != VISIBLE) {
					percentProgress.setVisibility(VISIBLE);
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
				seekPosition = 0;
				// 播放出错，不可以播放
				return true;
			}
		});
		// Old ticks are cleared and one is sent at once; updateProgress then re-posts itself.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(1);
	}

	/**
	 * Drops any previous video view so the container holds one.
	 */
	private void attachVideoView() {
		if (videoContainer.getChildCount() > 0) {
			videoContainer.removeAllViews();
		}
		videoView = new FlexibleVideoView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		videoContainer.addView(videoView, params);
	}

	private void updateProgress() {
		// A paused player ends the loop; resumePlayback restarts it by sending message 1.
		if (playState == PLAY_STATE_PAUSE || videoView == null) {
			return;
		}
		int currentTime = videoView.getCurrentPosition();
		setTimeText(currentTimeText, currentTime);
		seekBar.setProgress(currentTime);
		percentProgress.setProgress(currentTime);
		handler.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * Example: 3725000 ms gives sec 3725, hour 1, minute 2, second 5, shown as "01:02:05"; 65000
	 * ms has hour 0 and shows "01:05".
	 */
	private void setTimeText(TextView textView, int time) {
		int sec = time / 1000;
		int hour = sec / (60 * 60);
		int minute = (sec % (60 * 60)) / 60;
		int second = sec % 60;
		String str = hour == 0
				? String.format(Locale.CHINA, "%02d:%02d", minute, second)
				: String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
		textView.setText(str);
	}

	/**
	 * Icon is synced first, then visibility flips based on the play button; shown controls hide
	 * again after 3000 ms.
	 */
	private void toggleControls() {
		if (playState == PLAY_STATE_PLAYING) {
			playButton.setImageResource(R.drawable.ic_pause);
		} else if (playState == PLAY_STATE_PAUSE) {
			playButton.setImageResource(R.drawable.ic_play);
		}
		if (playButton.getVisibility() == VISIBLE) {
			hideControls();
			if (handler != null) {
				handler.removeMessages(2);
			}
		} else {
			showControls();
			if (handler != null) {
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 3000);
			}
		}
	}

	private void enterFullscreen() {
		ViewGroup decorView = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT);
		View view = decorView.findViewById(R.id.VIDEO_FULLSCREEN_ID);
		if (view != null) {
			decorView.removeView(view);
		}
		// Read before pausePlayback overwrites playState with PAUSE.
		int currState = playState;
		pausePlayback();
		VideoPlayerLayout player = new VideoPlayerLayout(decorView.getContext());
		player.setId(R.id.VIDEO_FULLSCREEN_ID);
		decorView.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// Passing this player's listener routes the copy's onBack to this instance's
		// exitFullscreen.
		player.startPlayback(videoUrl, currState, videoView.getCurrentPosition(), progressListener);
		((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Inline view is dropped; exitFullscreen builds a new one through preparePlayer.
		videoContainer.removeView(videoView);
	}

	private void pausePlayback() {
		// Tick message 1 is left queued; updateProgress returns early while paused.
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 3000);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		playButton.setImageResource(R.drawable.ic_play);
		playState = PLAY_STATE_PAUSE;
	}

	private void resumePlayback() {
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(2, 1500);
		handler.sendEmptyMessage(1);
		if (!videoView.isPlaying()) {
			videoView.start();
		}
		playButton.setImageResource(R.drawable.ic_pause);
		playState = PLAY_STATE_PLAYING;
	}

	private void hideControls() {
		// The thin bar stands in for the control bar while controls are hidden.
		playButton.setVisibility(GONE);
		controlBar.setVisibility(GONE);
		percentProgress.setVisibility(VISIBLE);
	}

	private void showControls() {
		playButton.setVisibility(VISIBLE);
		controlBar.setVisibility(VISIBLE);
		percentProgress.setVisibility(INVISIBLE);
	}

    /**
     * Same as tapping play: prepares from ready or complete, resumes from pause, and does nothing
     * while preparing or playing.
     */
    public void triggerPlay()
    {
        if (playState == PLAY_STATE_READY || playState == PLAY_STATE_COMPLETE ||
                playState == PLAY_STATE_PAUSE)
            playButton.performClick();
    }

    /**
     * Re-prepares from seekPosition while preparing, playing or paused.
     */
    public void reload() {
		if (isAnyOf(playState, PLAY_STATE_READY, PLAY_STATE_COMPLETE)) {
			return;
		}
		preparePlayer();
	}


    private boolean isAnyOf(int playState, int... states)
    {
        for (int state : states) {
            if (playState == state) return true;
        }
        return false;
    }

	/**
	 * Stops ticks and removes the video view; it also removes any fullscreen copy and returns to
	 * portrait.
	 */
	public void release() {
		if (videoContainer.getChildCount() > 0) {
			videoContainer.removeAllViews();
		}
		handler.removeMessages(1);
		ViewGroup decorView = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT);
		View view = decorView.findViewById(R.id.VIDEO_FULLSCREEN_ID);
		if (view != null) {
			decorView.removeView(view);
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * For the Activity's back handling: clicking the copy's back button sends onBack, and true
	 * means the press was used.
	 */
	public boolean handleBackPressed() {
		ViewGroup decorView = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT);
		View view = decorView.findViewById(R.id.VIDEO_FULLSCREEN_ID);
		if (view != null) {
			((VideoPlayerLayout) view).backButton.performClick();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_thumb:
				if (isAnyOf(playState, PLAY_STATE_READY, PLAY_STATE_COMPLETE)) {
					preparePlayer();
				}
				break;
			case R.id.iv_play:
				if (isAnyOf(playState, PLAY_STATE_READY, PLAY_STATE_COMPLETE)) {
					preparePlayer();
				} else if (playState == PLAY_STATE_PLAYING) {
					pausePlayback();
				} else if (playState == PLAY_STATE_PAUSE) {
					resumePlayback();
				}
				break;
			case R.id.layout_container:
				toggleControls();
				break;
			case R.id.iv_scale:
				// 全屏中则退出全屏，否则进入全屏
				if (fullscreen && progressListener != null) {
					progressListener.onBack(playState, videoView.getCurrentPosition());
				} else {
					enterFullscreen();
				}
				break;
			case R.id.iv_back:
				if (fullscreen && progressListener != null) {
					progressListener.onBack(playState, videoView.getCurrentPosition());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic progress from updateProgress already sets the text, so only user changes
		// update it.
		if (fromUser) {
			setTimeText(currentTimeText, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (handler != null) {
			this.handler.sendEmptyMessageDelayed(1, 300);
		}
		int time = seekBar.getProgress();
		videoView.seekTo(time);
		if (handler != null) {
			handler.sendEmptyMessageDelayed(2, 2000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending messages are dropped so no tick or hide runs while detached.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Made anew when the view comes back, since preparePlayer and the others use it unchecked.
		if (handler == null) {
			handler = new VideoPlayerHandler(this);
		}
	}


	/**
	 * Holds the layout weakly so delayed messages do not keep a discarded player alive.
	 */
	static class VideoPlayerHandler extends Handler {

		private WeakReference<VideoPlayerLayout> layoutRef;

		private VideoPlayerHandler(VideoPlayerLayout layout) {
			layoutRef = new WeakReference<>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerLayout layout = layoutRef.get();
			if (layout == null) {
				return;
			}
			// 1 is the progress tick, 2 hides the controls.
			switch (msg.what) {
				case 1:
					layout.updateProgress();
					break;
				case 2:
					layout.hideControls();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * position is in ms, from the video view's current position or 0 after completion.
	 */
	public interface ProgressListener {
		void onBack(int playState, int position);
	}

	/**
	 * Fired when a video finishes, either inline or after returning from fullscreen.
	 */
	public interface PlayEndListener {
		void onEnd();
	}

}

/*
 * Runs course playback. It inflates a title bar, a page and stroke canvas, a bottom control bar
 * and a swipe overlay, and wires them to a PlaybackController. Callers first pass data to
 * setPlaybackData, which creates the controller once and registers its callbacks, and then call
 * start, which prepares it. The prepared callback sizes both progress bars to the duration in
 * seconds and begins play. Later callbacks for seconds, seeks, pages and pen events update the
 * bars and forward pages and strokes to the CourseView. Touches show the controls, and a task
 * posted to the main-thread handler hides them two seconds after the last touch ends.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplayback.entities.CoursePackage;
import com.obbelix.courseplayback.entities.PenEvent;
import com.obbelix.courseplayback.parser.PlaybackController;
import com.obbelix.res.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 课程回看的view
 * 
 */

public class CoursePlayView extends RelativeLayout {
	private static final String TAG = CoursePlayView.class.getSimpleName();
	private Context context;

	private View titleBar;
	/** 返回箭头 */
	private ImageView arrowLeft;
	/** 标题上课时间 */
	private TextView courseSubjectTime;
	/** 底部进度条 */
	private ProgressBar bottomProgressBar;
	/**
	 * Page and stroke display. It receives page changes and pen events from the controller
	 * callbacks.
	 */
	private CourseView courseView;
	/** 底部条 */
	private View bottomBar;
	/** 播放暂停 */
	private ImageView playButton;
	/** 播放时间 */
	private TextView currentTimeView;
	/** 可以拖动的进度条 */
	private SeekBar seekBar;
	/** 全部时间 */
	private TextView totalTimeView;

	private ImageView fullScreenButton;
	/**
	 * Overlay shown during a horizontal swipe. It displays the target time and the total time.
	 */
	private ViewFastforwardRewind fastForwardRewind;
	/**
	 * Full-area layer whose touch listener turns horizontal swipes into seeks.
	 */
	private CustomEventsLayout customEventsLayout;

	// in second
	private int duration;

	/**
	 * Null until setPlaybackData creates it, and null again after release. The listeners and the
	 * pause, resume and release methods check it before use, but start does not.
	 */
	private PlaybackController parser;

	// page sn -> index
	HashMap<Integer, Integer> pageIndexMap = new HashMap<Integer, Integer>();

	/**
	 * Bound to the main looper, so hideTask changes view visibility on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private BackClickListener backListener;
	private FullScreenListener fullScreenListener;

	/**
	 * One reused runnable, so removeCallbacks can cancel a pending hide before a new one is
	 * posted.
	 */
	private HideControlsTask hideTask = new HideControlsTask();

	/** 全屏 */
	private boolean fullScreen = false;

	private boolean seeking = false;

	/**
	 * 全屏的监听
	 * 
	 */
	public interface FullScreenListener {
		/**
		 * 全屏的操作
		 * 
		 * @param isFullScreen
		 */
		void onFullScreenChanged(boolean isFullScreen);
	}

	public interface BackClickListener {
		void onBackClick();
	}

	public CoursePlayView(Context context) {
		super(context);
		init(context);
	}

	public CoursePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CoursePlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Maps a horizontal pixel distance to seconds in proportion to the view width. For example,
	 * with a 600-second duration on a 1200-px-wide view, a 300-px swipe gives 600*300/1200 = 150
	 * s. With no controller the duration is 0, so the result is 0.
	 */
	private int xToTime(int x) {
		int duration = 0;
		if (parser != null) {
			duration = parser.getDurationSeconds();
		}

		return duration * x / CoursePlayView.this.getWidth();
	}

	/**
	 * Applies a stored visibility when run. scheduleControlsHide sets the value just before each
	 * post.
	 */
	private class HideControlsTask implements Runnable {
		boolean visible = false;

		void setVisible(boolean visible) {
			this.visible = visible;
		}

		@Override
		public void run() {
			setControlsVisible(visible);
		}
	}

	/**
	 * The layout must be inflated and the children looked up before resetControls touches them.
	 * Controls start hidden and paused before any listener is attached.
	 */
	private void init(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.layout_course_play_view,
				this);

		titleBar = findViewById(R.id.layout_title_bar);
		arrowLeft = (ImageView) findViewById(R.id.view_arrow_left);
		courseSubjectTime = (TextView) findViewById(R.id.view_course_subject_time);

		bottomProgressBar = (ProgressBar) findViewById(R.id.ctr_bottom_progressbar);
		courseView = (CourseView) findViewById(R.id.view_course_view);
		bottomBar = findViewById(R.id.layout_bottom_bar);
		playButton = (ImageView) findViewById(R.id.ctr_play);
		currentTimeView = (TextView) findViewById(R.id.view_current_time);
		seekBar = (SeekBar) findViewById(R.id.ctr_bottom_seekbar_above);
		totalTimeView = (TextView) findViewById(R.id.view_total_time);

		fullScreenButton = (ImageView) findViewById(R.id.ctr_full_screen);
		customEventsLayout = (CustomEventsLayout) findViewById(R.id.view_custom_event);
		fastForwardRewind = (ViewFastforwardRewind) findViewById(R.id.view_fastforward_rewind);

		resetControls();

		setListeners();
	}

	/**
	 * Maps each track's page index, which is the page sn the controller reports, to the track's
	 * list position, so onPageChanged can pick the pager item. When two tracks share a page index,
	 * the later position wins.
	 */
	private void buildPageIndex(List<CourseNoteTrack> pageNotes) {
		pageIndexMap.clear();
		int j = 0;
		for (CourseNoteTrack note : pageNotes) {
			pageIndexMap.put(note.getPageIndex(), j++);
		}
	}

	/**
	 * An argument of true restores the normal layout: title hidden and the regular bar background.
	 * An argument of false applies the full-screen look: title shown and the thin progress bar
	 * hidden.
	 */
	private void applyFullScreenUi(boolean leavingFullScreen) {
		if (leavingFullScreen) {
			// to origin screen
			fullScreenButton.setImageResource(R.mipmap.full_screen);
			titleBar.setVisibility(View.GONE);
			bottomBar
					.setBackgroundResource(R.color.play_coursplay_view_bottom_bg);
		} else {
			// to full screen
			fullScreenButton.setImageResource(R.mipmap.quit_full_screen);
			bottomProgressBar.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			bottomBar
					.setBackgroundResource(R.color.play_coursplay_view_bottom_fullscreen_bg);
		}
	}

	/**
	 * Left-pads single digits with a zero: 7 gives "07", 12 gives "12".
	 */
	private String padTwoDigits(int num) {
		return num < 10 ? String.format("0%d", num) : "" + num;
	}

	/**
	 * 更新播放状态
	 * 
	 * @param playing
	 */
	private void updatePlayIcon(boolean playing) {
		if (playing) {
			playButton.setImageResource(R.mipmap.icon_pause);
		} else {
			playButton.setImageResource(R.mipmap.icon_play);
		}
	}

	/**
	 * Formats seconds as mm:ss, with minutes not wrapped at the hour. For example, 125 gives
	 * "02:05" and 3725 gives "62:05".
	 */
	private String formatTime(int second) {
		int minute = second / 60;
		int otherSecond = second % 60;
		return String.format("%s:%s", padTwoDigits(minute),
				padTwoDigits(otherSecond));
	}

	/**
	 * When shown, the bottom bar replaces the thin progress bar, and the title bar appears only in
	 * full screen. When hidden, the thin bar comes back only outside full screen. The bottom bar
	 * goes INVISIBLE rather than GONE, so it keeps its layout space.
	 */
	private void setControlsVisible(boolean visible) {
		if (visible) {
			bottomBar.setVisibility(View.VISIBLE);
			bottomProgressBar.setVisibility(View.GONE);
			if (fullScreen) {
				titleBar.setVisibility(View.VISIBLE);
			}
		} else {
			bottomBar.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.GONE);
			if (!fullScreen) {
				bottomProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The progress value is in seconds, because onPrepared sets both bars' max to the duration in
	 * seconds.
	 */
	private void updateProgress(int progress) {
		bottomProgressBar.setProgress(progress);
		seekBar.setProgress(progress);

		currentTimeView.setText(formatTime(progress));
	}

	/**
	 * Removing the pending task first means only the latest touch-up counts, so the controls
	 * change 2000 ms after it.
	 */
	private void scheduleControlsHide(boolean visible) {
		handler.removeCallbacks(hideTask);
		hideTask.setVisible(visible);
		handler.postDelayed(hideTask, 2000);
	}

	private void resetControls() {
		titleBar.setVisibility(View.GONE);
		setControlsVisible(false);
		updatePlayIcon(false);
		fastForwardRewind.setVisibility(View.GONE);
		fastForwardRewind.setTexts(formatTime(0), " / " + formatTime(0));
	}

	private void setListeners() {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. The setProgress calls from updateProgress and onSeek also
				// fire this callback, but with fromUser false, so they do not loop back into
				// another seek.
				if (fromUser) {
					if (parser != null) {
						parser.seekTo(progress, seekBar.getMax());
					}
				}
			}
		});

		// Returning false keeps the SeekBar's own drag handling working. This listener only pauses
		// the auto-hide while the bar is held.
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancelHide();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					scheduleControlsHide(false);
					break;
				}

				return false;
			}
		});

		// The icon follows the controller's state. When start reports failure, the play icon
		// stays.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parser != null) {
					if (parser.isPlaying()) {
						parser.pause();
						updatePlayIcon(false);
					} else {
						if (parser.start()) {
							updatePlayIcon(true);
						} else {
							updatePlayIcon(false);
						}
					}
				}
			}
		});

		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag first, so the listener receives the new state.
				if (fullScreen) {
					fullScreen = false;
					applyFullScreenUi(true);
				} else {
					fullScreen = true;
					applyFullScreenUi(false);
				}

				if (fullScreenListener != null) {
					fullScreenListener.onFullScreenChanged(fullScreen);
				}
			}
		});

		// State kept across one gesture: the down position, whether the 20-px threshold was
		// crossed, and the last computed target second.
		customEventsLayout.setTouchListener(new CustomEventsLayout.TouchListener() {
			private boolean touchDown = false;
			private float downX;
			private float downY;
			private boolean moved = false;
			private int targetSecond = 0;

			@Override
			public boolean handleTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					touchDown = true;
					moved = false;
					downX = event.getX();
					downY = event.getY();

					break;
				case MotionEvent.ACTION_MOVE:
					float currentX = event.getX();
					float currentY = event.getY();

					float moveX = currentX - downX;
					float moveY = currentY - downY;

					int offset = (int) Math.abs(moveX);

					// Horizontal moves under 20 px are ignored, so a tap or a small jitter never
					// seeks.
					if (offset >= 20) {
						moved = true;
						fastForwardRewind.setVisibility(View.VISIBLE);

						// The distance gives the size of the jump and the sign of moveX gives its
						// direction. The target is clamped to 0..duration. For example, at 100 s
						// of 600 on a 1200-px view, a 400-px left swipe gives 100 - 200 = -100,
						// which is clamped to 0.
						int time = xToTime(offset);

						int duration = 0;
						int currentTime = 0;
						if (parser != null) {
							duration = parser.getDurationSeconds();
							currentTime = parser.getCurrentSecond();
						}

						String miniBarText;
						if (moveX > 0) {
							miniBarText = ">> ";
							targetSecond = currentTime + time;
						} else {
							miniBarText = "<< ";
							targetSecond = currentTime - time;
						}

						if (targetSecond > duration) {
							targetSecond = duration;
						}

						if (targetSecond < 0) {
							targetSecond = 0;
						}

						fastForwardRewind.setTexts(
								miniBarText + formatTime(targetSecond),
								" / " + formatTime(duration));
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The seek happens only on release, and only if the threshold was crossed,
					// using the duration field set in onPrepared. A plain tap just resets the
					// state.
					if (touchDown && moved) {
						if (parser != null) {
							parser.seekTo(targetSecond, duration);
						}

						fastForwardRewind.setVisibility(View.GONE);
					}

					touchDown = false;
					moved = false;
					break;
				}

				return true;
			}
		});

		arrowLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onBackClick();
				}
			}
		});
	}

	/**
	 * Called while the seek bar is held, so the controls stay up during a drag.
	 */
	private void cancelHide() {
		handler.removeCallbacks(hideTask);
	}

	/**
	 * Needs setPlaybackData first, since parser is null until then. Listeners are added there,
	 * once per controller and before prepare(), so the prepared callback reaches them. Failures
	 * are printed and swallowed.
	 */
	public void start() {
		try {
			parser.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches every controller event to this view. setPlaybackData calls it once per new
	 * controller.
	 */
	private void registerParserCallbacks() {
		parser.addPreparedListener(new PlaybackController.PreparedListener() {
			@Override
			public void onPrepared(PlaybackController parser) {
				// Both bars count in seconds, so later second, seek and buffering values map onto
				// them directly.
				bottomProgressBar.setMax(parser.getDurationSeconds());
				seekBar.setMax(parser.getDurationSeconds());

				// The swipe seek reads this stored duration when it clamps and passes the target.
				duration = CoursePlayView.this.parser.getDurationSeconds();

				totalTimeView.setText(formatTime(duration));

				// Playback starts on its own once preparation completes, so start only needs to
				// prepare.
				CoursePlayView.this.parser.start();
				updatePlayIcon(true);
			}
		});

		parser.addPageListener(new PlaybackController.PageListener() {
			@Override
			public void onPageChanged(int pageSn) {
				// Page sns missing from the index built by setPlaybackData are ignored.
				if (pageIndexMap.containsKey(pageSn)) {
					int pageIndex = pageIndexMap.get(pageSn);

					courseView.showPage(pageIndex, pageSn);
				}
			}
		});

		parser.addPenEventListener(new PlaybackController.PenEventListener() {
			@Override
			public void onPenEvent(PenEvent event) {
				// push event
				com.obbelix.rtc.PenEvent penEvent = com.obbelix.rtc.PenEvent.obtain(event.a, event.b, event.c,
						event.d, event.e, event.f, event.g, event.h, event.i);
				
				// The event is copied field by field into the rtc PenEvent type that CourseView
				// stores and draws.
				courseView.pushPenEvent(penEvent);
			}
		});

		parser.addSecondListener(new PlaybackController.SecondListener() {
			@Override
			public void onSecond(int second) {
				updateProgress(second);
			}
		});

		parser.addCompletionListener(new PlaybackController.PlaybackCompletionListener() {
			@Override
			public void onCompletion(PlaybackController parser) {
				// On completion the position goes back to 0 and the icon shows play.
				updateProgress(0);
				updatePlayIcon(false);
			}
		});

		parser.addErrorListener(new PlaybackController.PlaybackErrorListener() {
			@Override
			public void onError(PlaybackController parser, int what) {
				updateProgress(0);
				// An error stops the controller in addition to resetting the progress and the
				// icon.
				CoursePlayView.this.parser.stop();
				updatePlayIcon(false);
			}
		});

		parser.addSeekListener(new PlaybackController.SeekListener() {
			@Override
			public void onSeek(int second, boolean changing) {
				// Strokes are wiped and the per-page stores replaced only when a seek finishes
				// (changing is false). Intermediate updates only move the bars.
				if (!changing) {
					courseView.clearNotes();
					
					// reset
					courseView.resetNotes();
				}

				bottomProgressBar.setProgress(second);
				seekBar.setProgress(second);
			}
		});

		parser.addBufferingListener(new PlaybackController.BufferingListener() {
			@Override
			public void onBufferingUpdate(PlaybackController parser, int percent) {

				// Converts a buffered percentage to bar units. For example, with a max of 600 and
				// 50 %, 600*50/100 = 300.
				int progressBarMax = bottomProgressBar.getMax();
				int progressBarBuffered = progressBarMax * percent / 100;
				int seekBarMax = seekBar.getMax();
				int seekBarBuffered = seekBarMax * percent / 100;

				seekBar.setSecondaryProgress(seekBarBuffered);
				bottomProgressBar.setSecondaryProgress(seekBarBuffered);
			}
		});
	}

	/**
	 * 设置回看的数据
	 * 
	 * @param pageNotes
	 * @param coursePackage
	 */
	public void setPlaybackData(List<CourseNoteTrack> pageNotes,
			CoursePackage coursePackage) {
		// The controller is created once and reused on later calls, so its callbacks are
		// registered only once.
		if (parser == null) {
			parser = new PlaybackController(context);
			registerParserCallbacks();
		}

		try {
			parser.setCourse(coursePackage);

			// The page index and pages are updated only when setCourse succeeds.
			buildPageIndex(pageNotes);
			courseView.setPages(pageNotes);
		} catch (IOException e) {
			// On failure the error is printed, and the earlier page index and pages stay as they
			// were.
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayback() {
		// Does nothing when there is no controller or it is not playing.
		if (parser != null) {
			if (parser.isPlaying()) {
				parser.pause();
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void resumePlayback() {
		if (parser != null) {
			if (!parser.isPlaying()) {
				parser.resume();
			}
		}
	}

	
	/**
	 * Dropping the reference means a later setPlaybackData builds a fresh controller with fresh
	 * callbacks.
	 */
	public void release() {
		if (parser != null) {
			parser.pause();
			parser.release();

			parser = null;
		}
	}

	/**
	 * 分发事件。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// This runs before any child sees the event. Any touch shows the controls and lifting
		// schedules the hide, and super still passes the event to the children.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setControlsVisible(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scheduleControlsHide(false);
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	
	public void setBackOnClick(BackClickListener listener) {
		backListener = listener;
	}

	  /**
	   * 课程开始时间
	   * 
	   * @param time
	   */
	public void setCourseStartTime(String time) {
		courseSubjectTime.setText(time);
	}

	public void setFullOnClick(FullScreenListener listener) {
		fullScreenListener = listener;
	}
}

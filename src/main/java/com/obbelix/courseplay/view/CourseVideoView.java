/*
 * Holds a teacher and a student video panel inside a layout that reports horizontal swipes. A
 * right swipe sets both panels' status to 0 and a left swipe sets it to 1. Tapping a panel toggles
 * only that panel: status 1 becomes 0 and any other value becomes 1. Public methods expose each
 * panel's SurfaceView and forward status and video-visibility changes to the panels.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbelix.res.R;

public class CourseVideoView extends RelativeLayout {
	/** 老师视频 view */
	private CustomVideoView teacherVideo;
	/** 学生视频 view */
	private CustomVideoView studentVideo;
	/** 自定义触摸 view */
	private CustomEventsLayout eventsLayout;

	public CourseVideoView(Context context) {
		super(context);
		init(context);
	}

	public CourseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CourseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// init
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_video_view, this);
		// The root of the inflated layout is the swipe source, so the whole view reacts to swipes.
		eventsLayout = (CustomEventsLayout) findViewById(R.id.layout_root);
		//拿到老师和学生的view
		teacherVideo = (CustomVideoView) findViewById(R.id.layout_teacher_video);
		studentVideo = (CustomVideoView) findViewById(R.id.layout_student_video);

		bindListeners();
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {

		//设置左右滑动的监听
		eventsLayout.setSlideListener(new CustomEventsLayout.SlideListener() {
			@Override
			public void onSwipeRight() {
				// Both panels move together on a swipe, whatever their previous states.
				setStudentPanelStatus(0);
				setTeacherPanelStatus(0);
			}

			@Override
			public void onSwipeLeft() {
				setStudentPanelStatus(1);
				setTeacherPanelStatus(1);
			}
		});

		//设置老师点击监听
		teacherVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only status 1 switches to 0. Any other status, including 0, switches to 1.
				if (teacherVideo.getPanelStatus() == 1) {
					setTeacherPanelStatus(0);
				} else {
					setTeacherPanelStatus(1);
				}
			}
		});

		//设置学生点击监听
		studentVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (studentVideo.getPanelStatus() == 1) {
					setStudentPanelStatus(0);
				} else {
					setStudentPanelStatus(1);
				}
			}
		});
	}

	//开放方法
	public void setStudentPanelStatus(int status) {
		studentVideo.setPanelStatus(status);
	}

	public void setTeacherPanelStatus(int status) {
		teacherVideo.setPanelStatus(status);
	}

	/**
	 * Returns the panel's own SurfaceView object, not a copy held here.
	 */
	public SurfaceView getVideoStudent() {
		return studentVideo.getVideo();
	}

	public SurfaceView getVideoTeacher() {
		return teacherVideo.getVideo();
	}

	/**
	 * Forwards to the panel's setVideoVisible through the private helper.
	 */
	public void setStudentVideoStatus(boolean status) {
		applyStudentStatus(status);
	}

	public void setTeacherVideoStatus(boolean status) {
		applyTeacherStatus(status);
	}

	/**
	 * 设置老师视频的状态
	 * @param status
	 */
	private void applyTeacherStatus(boolean status) {
		teacherVideo.setVideoVisible(status);
	}

	//设置学生视频的状态
	private void applyStudentStatus(boolean status) {
		studentVideo.setVideoVisible(status);
	}
}

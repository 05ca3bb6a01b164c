/*
 * Wraps a SurfaceView in a panel that slides in and out with two XML animations and switches
 * between the video and a collapsed layout. Construction reads the drag icon attribute, inflates
 * the layout and wires the animation listeners. setVideoVisible stores the flag that the out
 * animation's end handler later reads, and setPanelStatus plays the animations. Callers render
 * into the surface returned by getVideo.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbelix.res.R;
import com.obbelix.student_lib.util.ShadowHelper;

public class CustomVideoView extends RelativeLayout {

    private static final String TAG = CustomVideoView.class.getSimpleName();
    private SurfaceView videoView;
    private RelativeLayout openLayout;
    private ImageView pickUpView;
    private Context context;
    /**
     * Last value passed to setPanelStatus; 0 and 1 start the in and out animations.
     */
    private int panelStatus = 0;
    private Animation videoOutAnimation;
    private Animation videoInAnimation;
    private boolean videoVisible;
    /**
     * Resource id from the image_drag attribute, or -1 when the attribute is absent.
     */
    private final int dragImageRes;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The one- and two-argument constructors pass null attrs here; the typed array is recycled
        // in finally even if reading the id throws.
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
                R.styleable.CustomVideoView, 0, 0);
        try {
            dragImageRes = typedArray.getResourceId(R.styleable.CustomVideoView_image_drag, -1);
        } finally {
            typedArray.recycle();
        }

        // Runs after dragImageRes is read because initViews sets that image on pickUpView.
        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.view_custom_video, this);
        videoView = (SurfaceView) view.findViewById(R.id.view_video);
        openLayout = (RelativeLayout) view.findViewById(R.id.layout_v_open_f);
        pickUpView = (ImageView) view.findViewById(R.id.view_pick_up_v);
        pickUpView.setImageResource(dragImageRes);
        ShadowHelper.getInstance(context).applyShadow(openLayout, 1f, 4f, ContextCompat.getColor(context, R.color.shadow_color), Color.WHITE);
        initAnimations();
    }

    private void initAnimations() {
        // In animation: openLayout hides when it starts, and pickUpView appears when it ends.
        videoInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_video_in);
        videoInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                openLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pickUpView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        videoOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_video_out);
        // Out animation: pickUpView is hidden when it starts, and when it ends openLayout shows
        // again as setVideoVisible left it: shown while the video is off.
        videoOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pickUpView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openLayout.setVisibility(videoVisible ? GONE : VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Statuses other than 0 and 1 are stored but start nothing. Status 1 makes the surface visible
     * first so the out animation has something to show, even after setVideoVisible(false) hid it.
     */
    public void setPanelStatus(int status) {
        this.panelStatus = status;
        switch (status) {
            case 0:
                videoView.startAnimation(videoInAnimation);
                break;
            case 1:
                videoView.setVisibility(VISIBLE);
                videoView.startAnimation(videoOutAnimation);
                break;
        }
    }

    /**
     * Shows either the surface or openLayout, never both; the stored flag also decides
     * openLayout's state when an out animation finishes.
     */
    public void setVideoVisible(boolean videoVisible) {
        this.videoVisible = videoVisible;
        if (videoVisible) {
            videoView.setVisibility(VISIBLE);
            openLayout.setVisibility(GONE);
        } else {
            videoView.setVisibility(GONE);
            openLayout.setVisibility(VISIBLE);
        }
    }

    public int getPanelStatus() {
        return panelStatus;
    }

    public SurfaceView getVideo() {
        return videoView;
    }

}

/*
 * Shows a fixed sequence of four full-screen guide images in one ImageView. The first image is
 * left by a rightward swipe detected in onTouch, and each later image by a tap handled in onClick.
 * showGuide is the single place that changes currentPage and the picture. Tapping the last image
 * returns RESULT_OK to the caller and closes the activity.
 */
package com.obbelix.student.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.log.Logger;

public class CourseGuideActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    private static final String TAG = CourseGuideActivity.class.getSimpleName();
    private ImageView guideView;
    /**
     * Order of these drawables is the page order; its length decides when onClick finishes the
     * activity.
     */
    private int[] guideImages = new int[]{R.mipmap.guide_1,R.mipmap.guide_2,R.mipmap.guide_3,R.mipmap.guide_4};
    private int currentPage = 0;

    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_guide);
        guideView = (ImageView) findViewById(R.id.iv_guide);
        showGuide(currentPage);
    }

    private void showGuide(int page){
        currentPage = page;
        guideView.setBackgroundResource(guideImages[page]);
        // The first page is left with a swipe, the others with a tap
        if(page == 0){
            guideView.setOnTouchListener(this);
        }else{
            // The touch listener set on page 0 stays attached, so later taps still arrive through
            // onTouch first.
            guideView.setOnClickListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if(currentPage == 0){
                    float deltaX = event.getRawX() - downX;
                    float deltaY = Math.abs(event.getRawY() - downY);
                    DisplayMetrics screen = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(screen);
                    Logger.log(TAG,"deltaX="+deltaX +" deltaY="+deltaY+" screen.widthPixels="+screen.widthPixels);
                    // A swipe counts only if it moves right, is mostly horizontal
                    // (vertical/horizontal below 0.5) and spans over 10% of the screen width; e.g.
                    // deltaX 200, deltaY 50 on a 1080-pixel screen gives 0.25 and about 0.185, so
                    // page 1 shows.
                    if(deltaX>0 && deltaY/deltaX<0.5f && deltaX/screen.widthPixels >0.1f){
                        showGuide(1);
                    }
                }else{
                    // onTouch consumes every event by returning true, so the click has to be fired
                    // here for onClick to run.
                    guideView.performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_guide:
                if(currentPage < guideImages.length - 1){
                    showGuide(currentPage+1);
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

}

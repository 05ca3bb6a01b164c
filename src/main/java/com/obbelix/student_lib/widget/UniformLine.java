/*
 * Draws four horizontal lines that grow one after another from a shared left edge when
 * startAnimation is called. startAnimation derives the geometry from the measured size and chains
 * four ValueAnimators. Their updates write the current right ends into lineX1 to lineX4 and
 * redraw, and onDraw reads those ends and the geometry.
 */
package com.obbelix.student_lib.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class UniformLine extends View{
    /**
     * Geometry in pixels, set by startAnimation; all are 0 before the first call.
     */
    private float startX,startY,lineSpacing,endX;
    /**
     * Current right ends of the four lines; 0 means not yet set, and onDraw replaces it with
     * startX.
     */
    private float lineX1,lineX2,lineX3,lineX4;
    /**
     * Durations in milliseconds; played one after another, they total 3300 ms.
     */
    private int firstDuration=1000;
    private int secondDuration=800;
    private int thirdDuration=500;
    private int fourthDuration=1000;
    private Paint paint;

    public UniformLine(Context context) {
        super(context);
        initPaint(context);
    }

    public UniformLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public UniformLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint=new Paint();
        paint.setColor(Color.parseColor("#D1EAFE"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10.5f);
    }
    public void startAnimation(){
        // Before the view has been laid out, it measures with UNSPECIFIED specs so the geometry
        // can be set; a laid-out view keeps the size its layout gave it.
        if (!ViewCompat.isLaidOut(this)) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The lines sit at 30% of the height and then three gaps of 0.4/3 of the height: a height
        // of 300 gives y 90, 130, 170 and 210.
        lineSpacing=height*0.4f/3;
        // Each line starts at 30% of the width; for a width of 400, the first and fourth lines run
        // from 120 to an endX of 360.
        startX=width*0.3f;
        startY=height*0.3f;
        endX=width*0.9f;
        ValueAnimator valueAnimator1=ValueAnimator.ofFloat(startX,endX);
        valueAnimator1.setDuration(firstDuration);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Rounded to whole pixels before the redraw.
                lineX1= Math.round((Float)animation.getAnimatedValue());
                invalidate();
            }
        });
        // The second line stops at 0.8 of endX, which is 0.72 of the width: 288 for a width of
        // 400.
        ValueAnimator valueAnimator2=ValueAnimator.ofFloat(startX,endX*0.8f);
        valueAnimator2.setDuration(secondDuration);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineX2= Math.round((Float)animation.getAnimatedValue());
                invalidate();
            }
        });
        // The third line stops at 0.5 of endX, which is 0.45 of the width: 180 for a width of 400.
        ValueAnimator valueAnimator3=ValueAnimator.ofFloat(startX,endX*0.5f);
        valueAnimator3.setDuration(thirdDuration);
        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineX3= Math.round((Float)animation.getAnimatedValue());
                invalidate();
            }
        });
        ValueAnimator valueAnimator4=ValueAnimator.ofFloat(startX,endX);
        valueAnimator4.setDuration(fourthDuration);
        valueAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineX4= Math.round((Float)animation.getAnimatedValue());
                invalidate();
            }
        });
        AnimatorSet animatorSet=new AnimatorSet();
        // Set on the AnimatorSet, the interpolator applies to each of the four animators, so every
        // line eases in and out on its own.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // A line does not grow until the one before it has finished.
        animatorSet.playSequentially(valueAnimator1,valueAnimator2,valueAnimator3,valueAnimator4);
        animatorSet.start();
    }
    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Until its animator first updates, a line's end is startX, so the line has no length.
            if(lineX1==0){
                lineX1=startX;
            }
            canvas.drawLine(startX,startY,lineX1,startY,paint);
            if(lineX2==0){
                lineX2=(int)startX;
            }
            if(lineX3==0){
                lineX3=(int)startX;
            }
            if(lineX4==0){
                lineX4=(int)startX;
            }
            // The other three lines are spaced lineSpacing apart below the first.
            canvas.drawLine(startX,startY+lineSpacing,lineX2,startY+lineSpacing,paint);
            canvas.drawLine(startX, startY + 2 * lineSpacing, lineX3, startY + 2 * lineSpacing, paint);
            canvas.drawLine(startX, startY +3* lineSpacing, lineX4, startY + 3 * lineSpacing, paint);



    }
}

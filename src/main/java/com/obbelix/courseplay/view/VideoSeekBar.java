/*
 * Wraps a SeekBar and lays clickable marker views over it, one for each time point. Tapping a
 * marker opens a popup with the point's 1-based number and title, and tapping the popup text
 * dismisses it and reports the point to PopClickListener. setPoints only stores the list and marks
 * it pending; the markers are built on the next gain of window focus, when the bar has its width,
 * and their positions are fractions of getMax. setMax must therefore hold a positive value by
 * then. A touch listener given to setOnTouchListener goes to the inner bar and to every marker
 * created after it.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbelix.app.R;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.courseplayback.entities.PointInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoSeekBar extends RelativeLayout {

    private final static String TAG = VideoSeekBar.class.getSimpleName();
    private Context context;
    private PopupWindow popupWindow;
    private View rootView;
    private SeekBar seekBar;

    private PopClickListener popClickListener;
    private List<PointInfo> pointList;
    private List<View> pointViews = new ArrayList<>();
    /**
     * true between setPoints and the focus gain that builds the markers.
     */
    private boolean pointsPending;
    private View.OnTouchListener touchListener;

    /**
     * horizontal bounds supplied by the caller, compared against the popup position in showPopup.
     */
    private int promptPopLeftLimit;
    private int promptPopRightLimit;

    public VideoSeekBar(Context context){
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.view_video_seekbar, this);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_video);
    }

    /**
     * old markers are detached right away, but the new ones appear only on the next focus gain.
     */
    public void setPoints(List<PointInfo> points) {
        this.pointList = points;
        pointsPending = true;
        for (View view : pointViews) {
            removeView(view);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // the list index becomes the marker's row, which is later shown as index + 1.
        if (hasWindowFocus && pointsPending && pointList != null && pointList.size() > 0) {
            for (int i = 0; i < pointList.size(); i++) {
                addPoint(pointList.get(i), i);
            }
            pointsPending = false;
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        seekBar.setOnTouchListener(touchListener);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /**
     * the fraction is time / max; for example, time 150 of max 600 gives 0.25. On a track 1000px
     * wide with 20px padding on each side, that is 960 * 0.25 = 240px.
     */
    private void addPoint(PointInfo pointInfo, int row) {
        int allSecond = getMax();
        float progressPecent = (float) pointInfo.getTime() / allSecond;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        LayoutParams layoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.dp22), (int) getResources().getDimension(R.dimen.dp22));
        layoutParams.addRule(CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(relativeLayoutParams);
        imageView.setImageResource(R.mipmap.play_back_point);
        relativeLayout.addView(imageView);

        float pos = (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * progressPecent;
        // a marker that would spill past this view's right edge is pinned to the track width minus
        // dp11.
        if (pos + getResources().getDimension(R.dimen.dp22) > getWidth()) {
            pos = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd() - getResources().getDimension(R.dimen.dp11);
        }
        Logger.d(TAG, "thumbOffset = " + seekBar.getThumbOffset());
        Logger.d(TAG, "scaleX = " + getScaleX());
        float extraWidth = 0;
        // with marker width W, a fraction below 0.5 gives a negative extraWidth, which moves the
        // marker right by fraction * W / 2; above 0.5 it moves left by that much, and at exactly
        // 0.5 it stays. For 0.25 the shift is W/8 to the right.
        if (progressPecent < 0.5) {
            extraWidth = -progressPecent * getResources().getDimension(R.dimen.dp22) / 2;
        } else if(progressPecent > 0.5) {
            extraWidth = progressPecent * getResources().getDimension(R.dimen.dp22) / 2;
        }
        relativeLayout.setTranslationX(pos + seekBar.getPaddingStart() - extraWidth - getResources().getDimension(R.dimen.dp6));

        // a dp22-square container, centred vertically, with the marker image centred inside it.
        relativeLayout.setLayoutParams(layoutParams);
        // the row is stored on the point and the point on the view, so the popup can read both
        // from its anchor.
        pointInfo.setIndex(row);
        relativeLayout.setTag(pointInfo);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "point click");
                dismissPopup();
                showPopup(v);
            }
        });
        if (touchListener != null) {
            relativeLayout.setOnTouchListener(touchListener);
        }

        // kept in pointViews so that the next setPoints can detach it.
        pointViews.add(relativeLayout);
        addView(relativeLayout);
    }

    /**
     * 显示提示
     */
    private void showPopup(View anchorView) {
        View contentView = View.inflate(context, R.layout.popup_layout, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView popTextView = (TextView) contentView.findViewById(R.id.tv_pop);
        ImageView arrowImageView = (ImageView) contentView.findViewById(R.id.iv_pop_arrow);
        final PointInfo pointInfo = (PointInfo) anchorView.getTag();
        popTextView.setText(getResources().getString(R.string.promptText, pointInfo.getIndex() + 1, pointInfo.getTitle()));

        // measuring with 0, 0 means unspecified specs, which gives the content's natural size for
        // the offset maths below.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // the popup is dismissed before the listener runs, so the listener sees it closed.
        popTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                if (popClickListener != null) {
                    popClickListener.onPopClick(pointInfo);
                }
            }
        });

        int xOff = -contentView.getMeasuredWidth() / 2 + anchorView.getWidth() / 2;
        if (anchorView.getX() + xOff + getResources().getDimension(R.dimen.dp97) < promptPopLeftLimit) {
            xOff = promptPopLeftLimit - ((int) anchorView.getX() + (int) getResources().getDimension(R.dimen.dp97));
        } else if (anchorView.getX() + xOff + contentView.getMeasuredWidth() + getResources().getDimension(R.dimen.dp97) > promptPopRightLimit) {
            xOff = -contentView.getMeasuredWidth() + ((int) (promptPopRightLimit - anchorView.getX() - getResources().getDimension(R.dimen.dp97)));
        }
        xOff = anchorView.getWidth() / 2;
        // showAsDropDown places the popup under the anchor, so the negative y offset of the
        // content height plus dp11, dp20 and dp6 lifts it above the marker. The x offset of half
        // the anchor width starts it at the marker's centre.
        popupWindow.showAsDropDown(anchorView, xOff, -(int) getResources().getDimension(R.dimen.dp11) - (int) getResources().getDimension(R.dimen.dp20) - (int) getResources().getDimension(R.dimen.dp6) - contentView.getMeasuredHeight());
        // because xOff equals half the anchor width, those two terms cancel and the arrow sits at
        // the content's x minus dp6.
        arrowImageView.setX(contentView.getX() - xOff + anchorView.getWidth() / 2 - getResources().getDimension(R.dimen.dp6));
    }

    /**
     * does nothing when no popup has been shown or it is already closed.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface PopClickListener {
        void onPopClick(PointInfo pointInfo);
    }

    public void setIPopClickListener(PopClickListener popClickListener) {
        this.popClickListener = popClickListener;
    }

    /**
     * after this, taps on popup text still dismiss it but report nothing.
     */
    public void clearPopClickListener() {
        this.popClickListener = null;
    }

    public void setPromptPopLeftLimit(int promptPopLeftLimit) {
        this.promptPopLeftLimit = promptPopLeftLimit;
    }

    public void setPromptPopRightLimit(int promptPopRightLimit) {
        this.promptPopRightLimit = promptPopRightLimit;
    }

}

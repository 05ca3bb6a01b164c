/*
 * Builds its five star ImageViews in code, each tagged with its rating from 1 to 5, and handles
 * their clicks itself. A click selects the stars up to the tapped one and reports the rating to
 * the listener. The bar keeps no state of its own beyond the children's selected flags.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbelix.student_lib.R;

/**
 * A row of five stars: tapping the n-th star rates n and lights the stars up to it.
 */
public class CommRatingBar extends LinearLayout implements View.OnClickListener {
    private static final int STAR_COUNT = 5;

    private RatingChangeListener listener;

    public CommRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 28 dp in px, truncated: at density 2 a star is 56 px with an 18 px right margin, since
        // 56 / 3 rounds down.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.comm_rating_star);
            star.setTag(i + 1);
            star.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 3;
            addView(star, lp);
        }
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View star) {
        // This is the tag set in the constructor; selecting children 0 to rating-1 means tapping
        // the third star selects three.
        int rating = (Integer) star.getTag();
        for (int i = 0; i < STAR_COUNT; i++) {
            getChildAt(i).setSelected(i < rating);
        }
        if (listener != null) {
            // The int rating widens to the listener's float.
            listener.onRatingChanged(this, rating);
        }
    }

    public interface RatingChangeListener {
        void onRatingChanged(CommRatingBar ratingBar, float rating);
    }
}

/*
 * Row view that inflates view_pass into itself and offers setters for a name label, a star-count
 * indicator, that indicator's visibility and a rating listener. It has only the Context
 * constructor, so it is built in code rather than declared in XML.
 */
package com.obbelix.student.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.student.R;
import com.obbelix.student_lib.widget.CommRatingBar;

public class PassView extends LinearLayout {

    private TextView nameText;

    private CommRatingBar ratingBar;

    private View indicatorLayout;

    private TextView indicatorText;

    public PassView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as root attaches the layout's views to this LinearLayout, so the lookups
        // below find them among its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pass, this);

        nameText = (TextView) view.findViewById(R.id.tv_name);
        ratingBar = (CommRatingBar) view.findViewById(R.id.crb_rating);
        indicatorLayout = view.findViewById(R.id.rll_indicator);
        indicatorText = (TextView) view.findViewById(R.id.tv_indicator);
    }


    public void setIndicator(int indicator) {
        // For example, 4 becomes "4星".
        indicatorText.setText(String.format("%d星", indicator));
    }

    public void setIndicatorVisibility(int visibility) {
        indicatorLayout.setVisibility(visibility);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setOnRatingChangeListener(CommRatingBar.RatingChangeListener listener) {
        ratingBar.setOnRatingChangeListener(listener);
    }

}

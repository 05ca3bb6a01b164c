/*
 * Inflates view_comm_title_bar into itself and keeps its back, title, menu and custom-slot views.
 * Setters change their text and visibility, and clicks on back and menu go to a single
 * TitleBarListener. setCustomView and reset switch between the custom slot and the title, and
 * reset also hides the menu.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.student_lib.R;

/**
 * Title bar of the TitleBar screens: a back button, the title, a menu text on the right, and a
 * slot for a custom view that takes the title's place.
 */
public class CommTitleBarView extends RelativeLayout implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView menuView;
    private RelativeLayout customContainer;
    private TitleBarListener listener;

    public CommTitleBarView(Context context) {
        // Passes null attrs so that code can create the bar as well as XML.
        this(context, null);
    }

    public CommTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar, so the findViewById
        // calls below search them; the layout must hold these four ids with these view types or
        // the casts fail.
        LayoutInflater.from(context).inflate(R.layout.view_comm_title_bar, this, true);
        backView = (TextView) findViewById(R.id.ctb_back);
        titleView = (TextView) findViewById(R.id.ctb_title);
        menuView = (TextView) findViewById(R.id.ctb_menu);
        customContainer = (RelativeLayout) findViewById(R.id.ctb_custom);
        // Only back and menu take clicks; the title and the custom slot do not.
        backView.setOnClickListener(this);
        menuView.setOnClickListener(this);
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    /**
     * An empty text hides the menu.
     */
    public void setMenuText(String text) {
        menuView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, which reset relies on when it passes null.
        menuView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the view in the custom slot instead of the title.
     */
    public void setCustomView(View view) {
        // Removing first keeps at most one custom view in the slot.
        customContainer.removeAllViews();
        customContainer.addView(view);
        customContainer.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Drops the custom view and the menu and shows the title again; the title text and the back
     * button stay as they are.
     */
    public void reset() {
        customContainer.removeAllViews();
        customContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        setMenuText(null);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if (v == backView) {
            listener.onBack();
        } else if (v == menuView) {
            listener.onMenu();
        }
    }

    public interface TitleBarListener {
        void onBack();

        void onMenu();
    }
}

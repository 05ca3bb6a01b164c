/*
 * Activity base that shows a shared title-bar layout and puts subclass content into its fl_content
 * container, which BaseActivity.showFragment also targets. onCreate calls initView before
 * createContent, and the title-bar setters work only after onCreate has found the title bar.
 */
package com.obbelix.student_lib.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obbelix.student_lib.R;
import com.obbelix.student_lib.widget.CommTitleBarView;

public abstract class TitleBarActivity extends BaseActivity {

    private FrameLayout contentContainer;

    private CommTitleBarView titleBar;

    public void setTitleBarListener(CommTitleBarView.TitleBarListener listener) {
        titleBar.setTitleBarListener(listener);
    }

    public void setTitleText(String text) {
        titleBar.setTitle(text);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_titlebar);

        titleBar = (CommTitleBarView) findViewById(R.id.ctb_titlebar);

        contentContainer = (FrameLayout) findViewById(R.id.fl_content);

        initView();
        View contentView = createContent();
        // A null content view leaves the container empty, leaving room for fragments placed there
        // with showFragment.
        if (contentView != null) {
            contentContainer.addView(contentView);
        }
    }

    public abstract void initView();

    public abstract View createContent();

    public void setBackVisibility(int visibility) {
        titleBar.setBackVisibility(visibility);
    }

    public void setMenuText(String text) {
        titleBar.setMenuText(text);
    }

    public void setCustomTitle(View view) {
        titleBar.setCustomView(view);
    }
}

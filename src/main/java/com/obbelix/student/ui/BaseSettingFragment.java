/*
 * Base class for settings pages that links the title bar to the hosting SettingActivity.
 * onActivityCreated stores the activity and registers this page as the title bar listener. After
 * that, back asks the activity to navigate back and the menu finishes the activity.
 */
package com.obbelix.student.ui;

import android.os.Bundle;

import com.obbelix.student.activity.SettingActivity;
import com.obbelix.student_lib.base.TitleBarFragment;
import com.obbelix.student_lib.widget.CommTitleBarView;

/**
 * 设置fragment的base类
 */
public abstract class BaseSettingFragment extends TitleBarFragment implements CommTitleBarView.TitleBarListener {

    private SettingActivity activity;

    private void notifyBack() {
        activity.navigateBack();
    }

    protected void showPage(int pageId) {
        activity.showPage(pageId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails for any host other than SettingActivity, and activity stays null until
        // this runs.
        activity = (SettingActivity) getActivity();
        setTitleBarListener(this);
    }

    @Override
    public void onBack() {
        notifyBack();
    }

    @Override
    public void onMenu() {
        activity.finish();
    }
}

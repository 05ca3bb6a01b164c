/*
 * Builds the about page inside the settings screens. createContent inflates the layout, then looks
 * up the version label and fills it with the app's version name, and routes logo taps through
 * onClick to onLogoClick. initView sets the title, shows the back arrow and puts a close label on
 * the menu.
 */
package com.obbelix.student.ui;

import android.view.View;
import android.widget.TextView;

import com.obbelix.student.R;
import com.obbelix.student_lib.util.DeviceInfo;

/**
 * 设置中的关于页面
 */
public class AboutFragment extends BaseSettingFragment implements View.OnClickListener {

    private View rootView;
    private TextView versionView;

    private long lastClickTime = 0;
    private int clickCount = 0;

    private void bindViews() {
        versionView.setText(getString(R.string.version_code, DeviceInfo.getVersionName(getContext().getApplicationContext())));
        rootView.findViewById(R.id.iv_logo).setOnClickListener(this);
    }

    private void findViews() {
        versionView = (TextView) rootView.findViewById(R.id.tv_version);
    }

    private void onLogoClick() {
    }

    @Override
    public View createContent() {
        rootView = View.inflate(getContext(), R.layout.fragment_setting_about, null);
        // findViews must run before bindViews, because bindViews writes to versionView.
        findViews();
        bindViews();
        return rootView;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.about_us));
        setBackVisibility(View.VISIBLE);
        resetTitleBar();
        setMenuText(getString(R.string.action_close));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo:
                onLogoClick();
                break;
        }
    }

}

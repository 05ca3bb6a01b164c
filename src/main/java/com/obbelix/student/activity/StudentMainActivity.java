package com.obbelix.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.student.R;
import com.obbelix.student.ui.MainFragment;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.bean.CourseCompleteListBean;

/**
 * 主页面: hosts the lesson lists and takes the commands their fragments send.
 */
public class StudentMainActivity extends BaseActivity implements FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        showFragment(new MainFragment(), false);
    }

    /**
     * The layout's settings control (tv_setting) calls this.
     */
    public void openSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public static boolean isPenConnected() {
        return false;
    }

    @Override
    public void onUriSelected(Uri uri) {
    }

    @Override
    public void onCourseSelected(Uri uri, CourseCompleteListBean.CourseListDataBean.CourseBean courseBean) {
    }
}

package com.obbelix.student.activity;

import android.net.Uri;
import android.os.Bundle;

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

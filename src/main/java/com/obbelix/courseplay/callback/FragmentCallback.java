/*
 * Callbacks a host screen implements so a fragment can hand it a uri, or a chosen course with its
 * uri.
 */
package com.obbelix.courseplay.callback;

import android.net.Uri;

import com.obbelix.student_lib.bean.CourseCompleteListBean;

/**
 * 全部课程页面与主页面接口
 */
public interface FragmentCallback {

    void onUriSelected(Uri uri);

    void onCourseSelected(Uri uri, CourseCompleteListBean.CourseListDataBean.CourseBean courseBean);

}

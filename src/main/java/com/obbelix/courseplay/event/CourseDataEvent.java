/*
 * Carries a course id and that course's data to the code that shows the course, plus a handled
 * flag that starts false so a receiver can mark the event once it has acted on it and skip it
 * afterwards.
 */
package com.obbelix.courseplay.event;

import com.obbelix.student_lib.bean.CourseCompleteListBean;

/**
 * 展示课程数据事件
 */

public class CourseDataEvent {

    private String courseId;
    private CourseCompleteListBean.CourseListDataBean.CourseBean courseBean;
    private boolean handled = false; //是否已处理过

    public CourseDataEvent(String courseId, CourseCompleteListBean.CourseListDataBean.CourseBean courseBean) {
        this.courseId = courseId;
        this.courseBean = courseBean;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    public CourseCompleteListBean.CourseListDataBean.CourseBean getCourseBean() {
        return courseBean;
    }
}

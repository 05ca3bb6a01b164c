/*
 * Serializable carrier for the data of a course to be played back; the field has package access
 * and stays null until setCourseData is called.
 */
package com.obbelix.courseplay.event;

import com.obbelix.student_lib.bean.CourseCompleteListBean;

import java.io.Serializable;

/**
 * 回放课程事件
 */

public class PlayBackEvent implements Serializable{

    CourseCompleteListBean.CourseListDataBean.CourseBean courseData;

    public CourseCompleteListBean.CourseListDataBean.CourseBean getCourseData() {
        return courseData;
    }

    public void setCourseData(CourseCompleteListBean.CourseListDataBean.CourseBean courseData) {
        this.courseData = courseData;
    }
}

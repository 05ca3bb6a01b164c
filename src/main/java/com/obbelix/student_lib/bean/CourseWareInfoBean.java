/*
 * Extends BBObject with a single CourseWareBean data field and its accessors.
 */
package com.obbelix.student_lib.bean;

public class CourseWareInfoBean extends BBObject {

    private CourseWareBean data;

    public CourseWareBean getData() {
        return data;
    }

    public void setData(CourseWareBean data) {
        this.data = data;
    }

}

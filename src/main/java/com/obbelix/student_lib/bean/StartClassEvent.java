/*
 * Event holding a course id behind accessors plus a public fgUri field written directly.
 */
package com.obbelix.student_lib.bean;

public class StartClassEvent {

    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String  fgUri;
}

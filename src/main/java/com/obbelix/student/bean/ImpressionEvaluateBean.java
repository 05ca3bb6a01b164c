/*
 * JSON shape of an impression evaluation for fastjson: the outer fields name the course, and
 * eval_content holds two parallel groups, one for the course and one for the teacher, each with
 * free text, a label list and a star value. JSONField names map each camel-case field to its
 * snake_case key.
 */
package com.obbelix.student.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ImpressionEvaluateBean {
    @JSONField(name = "course_id")
    private String courseId;
    /**
     * An int, so an unset course number is written as 0.
     */
    @JSONField(name = "course_no")
    private int courseNo;
    @JSONField(name = "eval_content")
    private EvalContentBean evalContent;

    public String getCourseId() {
        return courseId;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public EvalContentBean getEvalContent() {
        return evalContent;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public void setEvalContent(EvalContentBean evalContent) {
        this.evalContent = evalContent;
    }

    /**
     * The course fields come from the experience rating and the teacher fields from the impression
     * rating. Star values are whole numbers, and 0 means not rated.
     */
    public static class EvalContentBean {
        /**
         * Free text beside the course's label list and star; nothing limits its length.
         */
        @JSONField(name = "course_content")
        private String courseContent;
        @JSONField(name = "course_label")
        private List<String> courseLabel;
        @JSONField(name = "course_star")
        private int courseStar;
        @JSONField(name = "teacher_content")
        private String teacherContent;
        /**
         * Labels go out as plain strings in list order, independent of courseLabel.
         */
        @JSONField(name = "teacher_label")
        private List<String> teacherLabel;
        /**
         * Shares the whole-number rule of courseStar, so a half star cannot be carried.
         */
        @JSONField(name = "teacher_star")
        private int teacherStar;

        public String getCourseContent() {
            return courseContent;
        }

        public List<String> getCourseLabel() {
            return courseLabel;
        }

        public int getCourseStar() {
            return courseStar;
        }

        public List<String> getTeacherLabel() {
            return teacherLabel;
        }

        public int getTeacherStar() {
            return teacherStar;
        }

        public String getTeacher_content() {
            return teacherContent;
        }

        public void setCourseContent(String courseContent) {
            this.courseContent = courseContent;
        }

        public void setCourseLabel(List<String> courseLabel) {
            this.courseLabel = courseLabel;
        }

        public void setCourseStar(int courseStar) {
            this.courseStar = courseStar;
        }

        public void setTeacherContent(String teacherContent) {
            this.teacherContent = teacherContent;
        }

        public void setTeacherLabel(List<String> teacherLabel) {
            this.teacherLabel = teacherLabel;
        }

        public void setTeacherStar(int teacherStar) {
            this.teacherStar = teacherStar;
        }
    }
}

/*
 * JSON shape of an ability evaluation for fastjson: each JSONField name gives the snake_case key a
 * field is read from and written to, e.g. courseNo 3 appears as "course_no":3. The ratings sit in
 * the nested eval_content object.
 */
package com.obbelix.student.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AbilityEvaluateBean {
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
     * AbilityEvaluation sends its experience rating as teacherStar and its ability rating as
     * courseStar.
     */
    public static class EvalContentBean {
        /**
         * Labels are sent as plain strings in list order; no check limits their number or content.
         */
        @JSONField(name = "course_label")
        private List<String> courseLabel;
        @JSONField(name = "course_star")
        private int courseStar;
        /**
         * The three ability sub-ratings, always in the order opt1, opt2, opt3. A sub-rating that
         * was never touched is sent as 0.
         */
        @JSONField(name = "teacher_detail")
        private List<Integer> teacherDetail;
        /**
         * Whole stars like courseStar; 0 stays 0 when the rating is never set.
         */
        @JSONField(name = "teacher_star")
        private int teacherStar;

        public List<String> getCourseLabel() {
            return courseLabel;
        }

        public int getCourseStar() {
            return courseStar;
        }

        public List<Integer> getTeacherDetail() {
            return teacherDetail;
        }

        public int getTeacherStar() {
            return teacherStar;
        }

        public void setCourseLabel(List<String> courseLabel) {
            this.courseLabel = courseLabel;
        }

        public void setCourseStar(int courseStar) {
            this.courseStar = courseStar;
        }

        public void setTeacherDetail(List<Integer> teacherDetail) {
            this.teacherDetail = teacherDetail;
        }

        public void setTeacherStar(int teacherStar) {
            this.teacherStar = teacherStar;
        }
    }
}

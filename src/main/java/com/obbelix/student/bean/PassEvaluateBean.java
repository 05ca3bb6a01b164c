/*
 * JSON shape of a pass evaluation for fastjson: the outer fields name the course, and eval_content
 * carries one free-text remark plus a list with one star per pass. JSONField names map the
 * camel-case fields to keys such as eval_remark and point_star.
 */
package com.obbelix.student.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PassEvaluateBean {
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

    public static class EvalContentBean {
        /**
         * One remark for the whole evaluation, not one per pass.
         */
        @JSONField(name = "eval_remark")
        private String evalRemark;
        /**
         * One star per pass, in the order the names were given to setLabels. An unrated pass is 0.
         */
        @JSONField(name = "point_star")
        private List<Integer> pointStar;

        public String getEvalRemark() {
            return evalRemark;
        }

        public List<Integer> getPointStar() {
            return pointStar;
        }

        public void setEvalRemark(String evalRemark) {
            this.evalRemark = evalRemark;
        }

        public void setPointStar(List<Integer> pointStar) {
            this.pointStar = pointStar;
        }
    }
}

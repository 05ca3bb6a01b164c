/*
 * Holds the classroom incentive counts that fastjson maps from JSON. The nested DataBean carries a
 * trophy count, a praise count and a course id under snake_case keys, and it sits in the single
 * data field.
 */
package com.obbelix.courseplay.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.obbelix.student_lib.bean.BBObject;

/**
 * 获取课堂激励数量
 */
public class GetIncentiveResponse extends BBObject {
    //课堂激励
    public static class DataBean {
        /**
         * fastjson reads the key trophies_num into this field; if the key is absent the int keeps
         * its default of 0, as praiseNum does.
         */
        @JSONField(name = "trophies_num")
        private int trophiesNum;
        @JSONField(name = "praise_num")
        private int praiseNum;
        @JSONField(name = "course_id")
        private String courseId;

        public int getTrophiesNum() {
            return trophiesNum;
        }

        public void setTrophiesNum(int trophiesNum) {
            this.trophiesNum = trophiesNum;
        }

        public int getPraiseNum() {
            return praiseNum;
        }

        public void setPraiseNum(int praiseNum) {
            this.praiseNum = praiseNum;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }
    }

    /**
     * Stays null until set, for example when the JSON has no data object, so callers must check it
     * before reading counts.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}

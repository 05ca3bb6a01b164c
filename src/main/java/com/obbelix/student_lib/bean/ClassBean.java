/*
 * Holds the data payload of a class-session response: a course id, several page strings, a list of
 * image hosts, a room id, a course status, and strings for rtc info, a css url and courseware
 * info. fastjson fills each field from the snake_case JSON key named in its @JSONField annotation.
 * The getters and setters only read and write the fields. DataBean is Serializable, so the whole
 * payload can go through Java object serialization.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ClassBean extends BBObject {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field type here must stay serializable. The List field relies on the runtime list
     * object also being serializable, or writing the object fails.
     */
    public static class DataBean implements Serializable {
        /**
         * Each annotation name must match the server's key exactly. Otherwise the field stays at
         * its default: null for strings and lists, 0 for ints.
         */
        @JSONField(name = "course_id")
        private String courseId;
        @JSONField(name = "course_page")
        private String coursePage;
        @JSONField(name = "forget_page")
        private String forgetPage;
        //设置作业页面
        @JSONField(name = "sethomework_page")
        private String setHomeworkPage;
        @JSONField(name = "signup_page")
        private String signupPage;
        //点评页面
        @JSONField(name = "remark_page")
        private String remarkPage;
        /**
         * Stays null, not empty, when the response has no image_hosts key.
         */
        @JSONField(name = "image_hosts")
        private List<String> imageHosts;
        /**
         * This key is "roomid" with no underscore, unlike most other keys here.
         */
        @JSONField(name = "roomid")
        private int roomId;
        /**
         * Reads as 0 when course_status is missing, so 0 cannot be told apart from an absent
         * value.
         */
        @JSONField(name = "course_status")
        private int courseStatus;

        /**
         * Kept as a raw string and not parsed further in this class.
         */
        @JSONField(name = "rtc_info")
        private String rtcInfo;

        @JSONField(name = "css_url")
        private String cssUrl;

        /**
         * The key is spelled "couserware_info" and must stay spelled that way to match the
         * incoming JSON.
         */
        @JSONField(name = "couserware_info")
        private String couserwareInfo;

        public String getCourseId() {
            return courseId;
        }

        public String getCoursePage() {
            return coursePage;
        }

        public int getCourseStatus() {
            return courseStatus;
        }

        public String getCouserwareInfo() {
            return couserwareInfo;
        }

        public String getCssUrl() {
            return cssUrl;
        }

        public String getForgetPage() {
            return forgetPage;
        }

        public List<String> getImageHosts() {
            return imageHosts;
        }

        public String getRemarkPage() {
            return remarkPage;
        }

        public int getRoomId() {
            return roomId;
        }

        public String getRtcInfo() {
            return rtcInfo;
        }

        public String getSetHomeworkPage() {
            return setHomeworkPage;
        }

        public String getSignupPage() {
            return signupPage;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCoursePage(String coursePage) {
            this.coursePage = coursePage;
        }

        public void setCourseStatus(int courseStatus) {
            this.courseStatus = courseStatus;
        }

        public void setCouserwareInfo(String couserwareInfo) {
            this.couserwareInfo = couserwareInfo;
        }

        public void setCssUrl(String cssUrl) {
            this.cssUrl = cssUrl;
        }

        public void setForgetPage(String forgetPage) {
            this.forgetPage = forgetPage;
        }

        public void setImageHosts(List<String> imageHosts) {
            this.imageHosts = imageHosts;
        }

        public void setRemarkPage(String remarkPage) {
            this.remarkPage = remarkPage;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setRtcInfo(String rtcInfo) {
            this.rtcInfo = rtcInfo;
        }

        public void setSetHomeworkPage(String setHomeworkPage) {
            this.setHomeworkPage = setHomeworkPage;
        }

        public void setSignupPage(String signupPage) {
            this.signupPage = signupPage;
        }
    }
}

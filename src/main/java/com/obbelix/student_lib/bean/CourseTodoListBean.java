/*
 * Carries one page of upcoming courses as fastjson-filled objects. The page holds the course list
 * plus the server's current time, and each course record maps snake_case keys to camel-case fields
 * through @JSONField. The server time and the course times use the same seconds unit, which lets a
 * caller measure how far each course is from now without the device clock. Values are stored as
 * sent, and any key missing from the reply leaves its field null or 0.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Response wrapper for one page of the upcoming-course list.
 */
public class CourseTodoListBean extends BBObject {

    /**
     * Null when the reply has no data object.
     */
    private CourseListDataBean data;

    public CourseListDataBean getData() {
        return data;
    }

    public void setData(CourseListDataBean data) {
        this.data = data;
    }

    public static class CourseListDataBean {

        //页面课程列表
        private List<CourseBean> list;
        //服务器当前时间（秒）
        private int current_time;

        public List<CourseBean> getList() {
            return list;
        }

        /**
         * Same seconds as each course's startTime, so startTime - getCurrent_time() gives seconds
         * until the start, e.g. 5400 - 3600 = 1800.
         */
        public int getCurrent_time() {
            return current_time;
        }

        public void setList(List<CourseBean> list) {
            this.list = list;
        }

        public void setCurrent_time(int current_time) {
            this.current_time = current_time;
        }

        /**
         * One upcoming course. Times are in seconds.
         */
        public static class CourseBean {

            @JSONField(name = "course_id")
            private String courseId;
            @JSONField(name = "course_type")
            private int courseType;
            private int subject;
            @JSONField(name = "start_time")
            private int startTime;
            @JSONField(name = "end_time")
            private int endTime;
            @JSONField(name = "true_name")
            private String trueName;//老师姓名
            @JSONField(name = "teacher_grade")
            private int teacherGrade;
            @JSONField(name = "school_age")
            private int schoolAge;
            @JSONField(name = "cw_id")
            private int cwId;
            /**
             * points_info arrives as a JSON array of strings; if the key is absent the list is
             * null, not empty.
             */
            @JSONField(name = "points_info")
            private List<String> pointsInfo;
            //上课按钮文字
            @JSONField(name = "course_btn_label")
            private String courseBtnLabel;
            //1--教室已开放
            @JSONField(name = "room_ready")
            private int roomReady;

            public String getCourseId() {
                return courseId;
            }

            public int getCourseType() {
                return courseType;
            }

            public int getSubject() {
                return subject;
            }

            public int getStartTime() {
                return startTime;
            }

            public int getEndTime() {
                return endTime;
            }

            public String getTrueName() {
                return trueName;
            }

            public int getTeacherGrade() {
                return teacherGrade;
            }

            public int getSchoolAge() {
                return schoolAge;
            }

            public int getCwId() {
                return cwId;
            }

            public List<String> getPointsInfo() {
                return pointsInfo;
            }

            public String getCourseBtnLabel() {
                return courseBtnLabel;
            }

            /**
             * Only the value 1 has a stated meaning (room open); other values pass through
             * unchanged.
             */
            public int getRoomReady() {
                return roomReady;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public void setCourseType(int courseType) {
                this.courseType = courseType;
            }

            public void setSubject(int subject) {
                this.subject = subject;
            }

            public void setStartTime(int startTime) {
                this.startTime = startTime;
            }

            public void setEndTime(int endTime) {
                this.endTime = endTime;
            }

            public void setTrueName(String trueName) {
                this.trueName = trueName;
            }

            public void setTeacherGrade(int teacherGrade) {
                this.teacherGrade = teacherGrade;
            }

            public void setSchoolAge(int schoolAge) {
                this.schoolAge = schoolAge;
            }

            public void setCwId(int cwId) {
                this.cwId = cwId;
            }

            public void setPointsInfo(List<String> pointsInfo) {
                this.pointsInfo = pointsInfo;
            }

            public void setCourseBtnLabel(String courseBtnLabel) {
                this.courseBtnLabel = courseBtnLabel;
            }

            public void setRoomReady(int roomReady) {
                this.roomReady = roomReady;
            }
        }
    }
}

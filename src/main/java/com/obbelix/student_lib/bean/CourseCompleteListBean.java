/*
 * Models one page of a paged course-list response. The wrapper holds a data payload and its own
 * success flag, and isSuccess reports that flag. The payload holds page counters as strings and a
 * list of CourseBean entries. Each CourseBean takes most of its fields from snake_case keys
 * through @JSONField. A few fields carry no annotation and use their own property names as keys.
 * Both nested classes are Serializable, so a whole list can go through Java serialization.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CourseCompleteListBean extends BBObject {

    private CourseListDataBean data;

    /**
     * Set from the response's own success key. It defaults to false when that key is absent.
     */
    private boolean success;

    public CourseListDataBean getData() {
        return data;
    }

    /**
     * Overrides BBObject's isSuccess so that callers get this class's success field instead of the
     * base class's answer.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setData(CourseListDataBean data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class CourseListDataBean implements Serializable {

        //当前页码
        private String curPage;
        //页面课程列表
        private List<CourseBean> list;
        /**
         * The page counters are strings. Any arithmetic on them, such as working out whether
         * another page exists, needs a parse to a number first.
         */
        private String pageNum;
        private String pageSize;
        private String totalSize;

        public String getCurPage() {
            return curPage;
        }

        public List<CourseBean> getList() {
            return list;
        }

        public String getPageNum() {
            return pageNum;
        }

        public String getPageSize() {
            return pageSize;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public void setCurPage(String cur_page) {
            this.curPage = cur_page;
        }

        public void setList(List<CourseBean> list) {
            this.list = list;
        }

        public void setPageNum(String page_num) {
            this.pageNum = page_num;
        }

        public void setPageSize(String page_size) {
            this.pageSize = page_size;
        }

        public void setTotalSize(String total_size) {
            this.totalSize = total_size;
        }

        /**
         * One course entry in the list. It is Serializable so that it can travel inside
         * CourseListDataBean's list when the payload is serialized.
         */
        public static class CourseBean implements Serializable {

            @JSONField(name = "course_id")
            private String courseId;
            @JSONField(name = "course_type")
            private int courseType;
            @JSONField(name = "course_status")
            private int courseStatus;
            private int subject;
            /**
             * startTime and endTime are ints read straight from the response. They read as 0 when
             * their keys are missing.
             */
            @JSONField(name = "start_time")
            private int startTime;
            @JSONField(name = "end_time")
            private int endTime;
            /**
             * These remark flags are booleans. fastjson also accepts the numeric 1/0 form the
             * server may send for them.
             */
            @JSONField(name = "student_remark")
            private boolean studentRemark;
//            1--已点评，0--未点评
            @JSONField(name = "teacher_remark")
            private boolean teacherRemark;
            @JSONField(name = "teacher_grade")
            private int teacherGrade;
            @JSONField(name = "cw_id")
            private int cwId;

            /**
             * Stays null when points_info is missing, so callers must check before iterating.
             */
            @JSONField(name = "points_info")
            private List<String> pointsInfo;

            private boolean selected;

            @JSONField(name = "true_name")
            private String trueName;//老师姓名

            @JSONField(name = "school_age")
            private int schoolAge;


            /**
             * courseware, cover, sequence and week have no annotation, so their JSON keys are the
             * field names themselves.
             */
            private String courseware;
            private String cover;
            private int sequence;
            private int week;//星期几
            /**
             * The annotation name matches the field name, so it maps the same key the default
             * would.
             */
            @JSONField(name = "tid")
            private int tid;

            public String getCourseId() {
                return courseId;
            }

            public int getCourseStatus() {
                return courseStatus;
            }

            public int getCourseType() {
                return courseType;
            }

            public String getCourseware() {
                return courseware;
            }

            public String getCover() {
                return cover;
            }

            public int getCwId() {
                return cwId;
            }

            public int getEndTime() {
                return endTime;
            }

            public List<String> getPointsInfo() {
                return pointsInfo;
            }

            public int getSchoolAge() {
                return schoolAge;
            }

            public int getSequence() {
                return sequence;
            }

            public int getStartTime() {
                return startTime;
            }

            public int getSubject() {
                return subject;
            }

            public int getTeacherGrade() {
                return teacherGrade;
            }

            public int getTid() {
                return tid;
            }

            public String getTrueName() {
                return trueName;
            }



            public int getWeek() {
                return week;
            }

            public boolean isSelected() {
                return selected;
            }

            public boolean isStudentRemark() {
                return studentRemark;
            }

            public boolean isTeacherRemark() {
                return teacherRemark;
            }

            public void setCourseId(String course_id) {
                this.courseId = course_id;
            }

            public void setCourseStatus(int course_status) {
                this.courseStatus = course_status;
            }

            public void setCourseType(int course_type) {
                this.courseType = course_type;
            }

            public void setCourseware(String courseware) {
                this.courseware = courseware;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setCwId(int cw_id) {
                this.cwId = cw_id;
            }

            public void setEndTime(int endTime) {
                this.endTime = endTime;
            }

            public void setPointsInfo(List<String> points_info) {
                this.pointsInfo = points_info;
            }

            public void setSchoolAge(int schoolAge) {
                this.schoolAge = schoolAge;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setSequence(int sequence) {
                this.sequence = sequence;
            }

            public void setStartTime(int startTime) {
                this.startTime = startTime;
            }

            public void setStudentRemark(boolean studentRemark) {
                this.studentRemark = studentRemark;
            }

            public void setSubject(int subject) {
                this.subject = subject;
            }

            public void setTeacherGrade(int teacherGrade) {
                this.teacherGrade = teacherGrade;
            }

            public void setTeacherRemark(boolean teacherRemark) {
                this.teacherRemark = teacherRemark;
            }

            public void setTid(int tid) {
                this.tid = tid;
            }

            public void setTrueName(String true_name) {
                this.trueName = true_name;
            }



            /**
             * Stores its argument, named curTime here, into week.
             */
            public void setWeek(int curTime) {
                this.week = curTime;
            }
        }
    }


}

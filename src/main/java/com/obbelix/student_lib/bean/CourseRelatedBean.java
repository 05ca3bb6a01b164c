/*
 * Models the related-course reply as a list of flat course records that fastjson fills by property
 * name, with each field spelled like its JSON key, underscores included. The list keeps the
 * server's order; nothing here sorts or filters it, and data is null when the key is missing.
 */
package com.obbelix.student_lib.bean;

import java.util.List;

/**
 * Response of the related-course request: the finished courses shown beside the playback player.
 */
public class CourseRelatedBean extends BBObject {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One related course. Times are in epoch seconds.
     */
    public static class DataBean {
        private String course_id;
        /**
         * course_status, course_type and subject are raw integer codes kept as sent; this class
         * gives them no meaning.
         */
        private int course_status;
        private int course_type;
        /**
         * start_time and end_time are whole seconds, so end_time - start_time is the length in
         * seconds, e.g. 1800 for a half-hour course.
         */
        private int start_time;
        private int end_time;
        private int sequence;
        private int subject;
        private String cover;

        public String getCourse_id() {
            return course_id;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public int getCourse_status() {
            return course_status;
        }

        public void setCourse_status(int course_status) {
            this.course_status = course_status;
        }

        public int getCourse_type() {
            return course_type;
        }

        public void setCourse_type(int course_type) {
            this.course_type = course_type;
        }

        public int getStart_time() {
            return start_time;
        }

        public void setStart_time(int start_time) {
            this.start_time = start_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public int getSubject() {
            return subject;
        }

        public void setSubject(int subject) {
            this.subject = subject;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}

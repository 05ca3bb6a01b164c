/*
 * Adds the room data object to the inherited status fields; its members keep the answer's key
 * spellings, underscores included.
 */
package com.obbelix.student_lib.bean;

/**
 * Answer of connectClassRoom: the room to enter. rtc_info is Base64 of the media servers' JSON
 * (RtcServerInfoBean); couserware_info (sic) is the lesson's courseware.
 */
public class ConnectRoomBean extends BBObject {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Still Base64 text here; it must be decoded before it can be read as RtcServerInfoBean
         * JSON.
         */
        private String rtc_info;
        /**
         * uid, tid and roomid are ints, so a missing key leaves 0.
         */
        private int uid;
        private int tid;
        private int roomid;
        /**
         * Reuses the courseware type from CourseFileBean, so the room answer and the course-file
         * answer describe courseware in one shape.
         */
        private CourseFileBean.DataBean.CoursewareBean couserware_info;

        public String getRtc_info() {
            return rtc_info;
        }

        public void setRtc_info(String rtc_info) {
            this.rtc_info = rtc_info;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public CourseFileBean.DataBean.CoursewareBean getCouserware_info() {
            return couserware_info;
        }

        public void setCouserware_info(CourseFileBean.DataBean.CoursewareBean couserware_info) {
            this.couserware_info = couserware_info;
        }
    }
}

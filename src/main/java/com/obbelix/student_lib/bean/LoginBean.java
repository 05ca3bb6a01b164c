/*
 * Holds the login reply's student record, which fastjson fills from JSON keys that match the field
 * names; class_x is the one key bound to a renamed field. Numeric fields stay 0 and strings null
 * when their key is missing, so a 0 cannot be told apart from an absent value.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Response of the login request: the logged-in student.
 */
public class LoginBean extends BBObject {

    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }

    public static class UserBean {

        /**
         * uid is a long, so ids beyond the int range are kept whole.
         */
        private long uid;
        private String phone_no;
        private String nick_name;
        private String avatar;
        private int age;
        private String school;
        private int grade;
        /**
         * Binds the JSON key class_x to classX and its getClassX/setClassX pair.
         */
        @JSONField(name = "class_x")
        private int classX;

        public long getUid() {
            return uid;
        }

        public String getPhone_no() {
            return phone_no;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAge() {
            return age;
        }

        public String getSchool() {
            return school;
        }

        public int getGrade() {
            return grade;
        }

        public int getClassX() {
            return classX;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setPhone_no(String phone_no) {
            this.phone_no = phone_no;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setClassX(int classX) {
            this.classX = classX;
        }
    }
}

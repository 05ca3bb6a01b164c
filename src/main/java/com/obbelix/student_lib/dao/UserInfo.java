/*
 * Mutable holder for a user's profile: id, phone, nickname, pwd, avatar, age, school, grade and
 * classX, all exposed through unchecked getters and setters.
 */
package com.obbelix.student_lib.dao;

public class UserInfo {

    /**
     * A primitive long, so it defaults to 0 and cannot be null, unlike the Long ids of the other
     * records.
     */
    private long uid; //用户id

    private String phoneNo; // 用户手机

    private String nickName; //用户昵称

    private String pwd; //用户密码

    private String avatar;   //用户头像

    /**
     * Age, grade and classX are primitive ints. After the no-arg constructor they are 0, which
     * cannot be told apart from a stored 0.
     */
    private int age; /*年龄*/

    private String school; /*学校*/

    private int grade; //年级

    /**
     * Holds the value this record uses for the class number.
     */
    private int classX; // 班级

    public UserInfo() {
    }

    /**
     * The arguments are stored in the order given, with no validation. Several Strings and ints
     * sit next to each other, so a misordered call still compiles.
     */
    public UserInfo(long uid, String phoneNo, String nickName, String pwd, String avatar,
            int age, String school, int grade, int classX) {
        this.uid = uid;
        this.phoneNo = phoneNo;
        this.nickName = nickName;
        this.pwd = pwd;
        this.avatar = avatar;
        this.age = age;
        this.school = school;
        this.grade = grade;
        this.classX = classX;
    }


    public long getUid() {
        return uid;
    }

    public void setAge(int age){
        this.age = age;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setGrade(int grade){
        this.grade = grade;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setClassX(int classX){
        this.classX = classX;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getAge(){
        return age;
    }

    public String getSchool() {
        return school;
    }

    public int getGrade(){
        return grade;
    }

    public int getClassX() {
        return classX;
    }
}

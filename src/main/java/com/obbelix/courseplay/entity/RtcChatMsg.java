/*
 * A serializable record for one chat message: type and role codes, text, a timestamp, a sender
 * uid, a flag for showing a tip, and an image path. Each field has a plain getter and setter with
 * no checks, so unset fields stay 0, false or null.
 */
package com.obbelix.courseplay.entity;

import java.io.Serializable;

public class RtcChatMsg implements Serializable {

    /**
     * The code values for type and role are not defined in this class.
     */
    private int type;
    private String msg;
    private int role;
    private long ts;              // 消息的时间戳
    private int uid;
    private boolean showTip;
    /**
     * Stays null until set; nothing here checks the path.
     */
    private String imgPath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}

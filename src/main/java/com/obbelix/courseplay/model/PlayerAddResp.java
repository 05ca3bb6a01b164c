/*
 * Serializable holder for the values reported when a page is added: a trace id and index, the page
 * total, the active page, an action type, a picture URL and a rotation. It has no logic of its
 * own; each getter returns only what its setter stored.
 */
package com.obbelix.courseplay.model;

import java.io.Serializable;

/**
 * 增加时 返回的数据
 */
public class PlayerAddResp implements Serializable {

    /**
     * Fixed so that Java serialization can match stored or sent instances against this class
     * across builds, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 4579641574118396328L;

    /**
     * Underscored names are kept as they stand, so anything that maps fields by name must use
     * trace_id and trace_index.
     */
    private String trace_id;
    private int trace_index;
    private int totalPage;
    /**
     * Kept as a String here, unlike the int activePage in PlayerChangeResp and PlayerFinishResp,
     * so numeric use needs parsing.
     */
    private String activePage;
    private String actionType;
    private String picurl;
    private String rotate;

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public int getTrace_index() {
        return trace_index;
    }

    public void setTrace_index(int trace_index) {
        this.trace_index = trace_index;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getActivePage() {
        return activePage;
    }

    public void setActivePage(String activePage) {
        this.activePage = activePage;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }
}

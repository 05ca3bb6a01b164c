/*
 * Serializable holder for the values reported when the player's data changes: a trace id and
 * index, the page total, the active page as an int, and a slide id. Its accessors only store and
 * return fields.
 */
package com.obbelix.courseplay.model;

import java.io.Serializable;

/**
 * 数据改变时  返回的数据
 */
public class PlayerChangeResp implements Serializable {

    private static final long serialVersionUID = -4089219427869348058L;
    private String trace_id;
    private int trace_index;
    private int totalPage;
    /**
     * An int here, so a missing value reads as 0 and cannot be told apart from page 0.
     */
    private int activePage;
    private String slideId;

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

    public int getActivePage() {
        return activePage;
    }

    public void setActivePage(int activePage) {
        this.activePage = activePage;
    }

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }
}

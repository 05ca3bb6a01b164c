/*
 * Serializable holder for the page total, active page and slide id, with plain accessors only.
 */
package com.obbelix.courseplay.model;

import java.io.Serializable;

public class PlayerFinishResp implements Serializable {

    private static final long serialVersionUID = -5327361518763278253L;
    private int totalPage;
    private int activePage;
    private String slideId;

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

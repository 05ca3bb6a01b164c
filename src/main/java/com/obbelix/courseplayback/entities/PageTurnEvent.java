/*
 * Holds the values of one page turn exactly as its constructor receives them; only the page index
 * and URL are read back, and getPureAnswer returns a fixed empty string.
 */
package com.obbelix.courseplayback.entities;

/**
 * One page turn of a recorded lesson, read from an order line. The page index is the page serial
 * (CurIndex / idx) that the pen records name their page by.
 */
public class PageTurnEvent {
    private long timeMs;
    private int sinkType;
    private int parsedType;
    private int curIndex;
    private int sinkId;
    private int pageId;
    private int pageType;
    private String url;
    private int direction;

    /**
     * Stores the values as given with no checks; a null url is kept and returned by getPageUrl.
     */
    public PageTurnEvent(long timeMs, int sinkType, int parsedType, int curIndex, int sinkId, int pageId,
                         int pageType, String url, int direction) {
        this.timeMs = timeMs;
        this.sinkType = sinkType;
        this.parsedType = parsedType;
        this.curIndex = curIndex;
        this.sinkId = sinkId;
        this.pageId = pageId;
        this.pageType = pageType;
        this.url = url;
        this.direction = direction;
    }

    public int getPageIndex() {
        // curIndex is returned here rather than pageId, so page lookups match the pen records by
        // serial.
        return curIndex;
    }

    public String getPageUrl() {
        return url;
    }

    /**
     * An order line carries no answer, so this is always empty.
     */
    public String getPureAnswer() {
        return "";
    }
}

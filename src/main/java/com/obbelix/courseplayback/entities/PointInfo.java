/*
 * time and title have no setters here, so they come only through fields set at creation, while
 * index can be changed afterwards.
 */
package com.obbelix.courseplayback.entities;

/**
 * A key point on the playback time line: its time (in the seek bar's unit), its title, and the
 * row index the seek bar gives it.
 */
public class PointInfo {
    private int time;
    private String title;
    private int index;

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Kept as given; nothing checks its range.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}

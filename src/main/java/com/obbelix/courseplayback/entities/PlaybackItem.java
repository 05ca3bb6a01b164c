/*
 * Holds one timeline line from an order file, with its time, kind, category and page.
 */
package com.obbelix.courseplayback.entities;

public class PlaybackItem {
    private long time;
    private int kind;
    private String content = "";
    /**
     * Stays -1 unless setPage is called, which CoursePackage does only for category 0 page-turn
     * items.
     */
    private int page = -1;
    private int category;
    public PlaybackItem(long time,int kind,int category,String content) {
        this.time = time;
        this.kind = kind;
        this.content = content;
        this.category = category;
    }
    public long getTime() {return this.time;}
    public void setPage(int page){this.page = page;}
    public int getPage(){return this.page;}
    public int getCategory(){return this.category;}
}

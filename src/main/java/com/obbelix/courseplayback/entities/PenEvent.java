/*
 * Plain mutable holder with public fields and no methods; callers fill it field by field and read
 * the values directly.
 */
package com.obbelix.courseplayback.entities;

/**
 * One recorded pen event of a course package, as PenEventParser decodes it from the .pen entry.
 * a..i are the nine pen values in the order of com.obbelix.rtc.PenEvent.obtain: a cmd, b paper
 * serial (the page index), c pressure, d reserve, e source id, f x1, g y1, h x2, i y2. time is in
 * ms from the start of the course audio.
 */
public class PenEvent {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public long time;
}

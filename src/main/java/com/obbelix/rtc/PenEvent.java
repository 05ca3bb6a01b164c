/*
 * Mutable pen event with public fields, reused through a static free list to cut down on
 * allocation. obtain takes the head of the list under sPoolSync, or allocates a new instance when
 * the list is empty. recycle clears the fields and pushes the instance back, keeping at most
 * MAX_POOL_SIZE pooled.
 */
package com.obbelix.rtc;

public class PenEvent {

    public int cmd;
    public int paperSn;
    public int pressure;
    public int reserve;
    public int srcId;
    public int ts;
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    /**
     * Start recycle

     */
    private PenEvent next;
    private static final int MAX_POOL_SIZE = 20;
    /**
     * Head of a singly linked free list chained through next. sPoolSize counts its entries.
     */
    private static PenEvent sPool;
    private static Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    private PenEvent(){
    }

    private void clearForRecycle(){
        cmd = 0;
        paperSn = 0;
        pressure = 0;
        srcId = 0;
        x1 = 0;
        x2 = 0;
        y1 = 0;
        y2 = 0;
    }

    private void initMembers(int cmd, int paperSn, int pressure, int reserve, int srcId, int x1, int y1, int x2, int y2) {
        this.cmd = cmd;
        this.paperSn = paperSn;
        this.pressure = pressure;
        this.reserve = reserve;
        this.srcId = srcId;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Obtain a PenEvent(thread safe).
     */
    public static PenEvent obtain(int cmd, int paperSn, int pressure, int reserve, int srcId, int x1, int y1, int x2, int y2) {
        synchronized(sPoolSync){
            if(sPool != null){
                //Select the Head
                final PenEvent ret = sPool;
                sPool = ret.next;
                ret.next = null;
                //update the pool size
                sPoolSize--;
                ret.initMembers(cmd, paperSn, pressure, reserve, srcId, x1, y1, x2, y2);
                return ret;
            }
        }
        // Reached only when the pool was empty. The allocation happens outside the lock.
        final PenEvent ret = new PenEvent();
        ret.initMembers(cmd, paperSn, pressure, reserve, srcId, x1, y1, x2, y2);
        return ret;
    }

    /**
     * Recycle this PenEvent to the pool(thread safe).
     */
    public void recycle() {
        clearForRecycle();
        synchronized (sPoolSync){
            // If 20 events are already pooled, this one is not linked in and is left to the
            // garbage collector. The caller must not use the event after calling recycle.
            if(sPoolSize < MAX_POOL_SIZE){
                //Add To Head
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String toString() {
        return "x = " + x1 + ", y1 = " + y1 + " and x2 = " + x2 + ", y2 = " + y2;
    }
}

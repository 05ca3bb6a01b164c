/*
 * Keeps one page's pen events in two queues so they can be drawn a step at a time and replayed:
 * pushPenEvent adds to the waiting queue, getPenEventToDraw moves the head of that queue to the
 * drawn queue and returns it, and reset restores everything for a fresh pass.
 */
package com.obbelix.courseplay.entity;

import com.obbelix.rtc.PenEvent;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 课程每页的笔迹数据
 */

public class CoursePageNote implements Serializable {

    private int pageIndex;//在本地笔迹中的index
    public ConcurrentLinkedQueue<PenEvent> mWaitDrawQueue = null;
    private ConcurrentLinkedQueue<PenEvent> drawnQueue = null;

    public CoursePageNote(int index) {
        this.pageIndex = index;

        mWaitDrawQueue = new ConcurrentLinkedQueue<>();
        drawnQueue = new ConcurrentLinkedQueue<>();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public PenEvent getPenEventToDraw() {
        PenEvent result = null;
        // Returns null when nothing is waiting, and also when poll finds the queue already
        // emptied.
        if (mWaitDrawQueue.size() > 0) {
            result = mWaitDrawQueue.poll();
            if (result != null) {
                this.drawnQueue.add(result);
            }
        }
        return result;
    }

    public void pushPenEvent(PenEvent penEvent) {
        this.mWaitDrawQueue.add(penEvent);
    }

    public void reset() {
        // Example: with A and B drawn and C waiting, the drawn queue becomes A, B, C and takes the
        // waiting role, while a new empty queue becomes the drawn one, so the next three draws
        // return A, B, C again.
        drawnQueue.addAll(mWaitDrawQueue);// 已经画出来的数据在前，待画的数据接在后面
        mWaitDrawQueue = drawnQueue;
        drawnQueue = new ConcurrentLinkedQueue<>();
    }

}

/*
 * Holds one page of a course's handwriting together with its display and quiz state: the page
 * image address, rotation, page type, position index, the right and the student's answer labels,
 * and finished, uploaded and synced flags. Pen events come in through pushPenEvent and go onto a
 * synchronized list, so several threads may add to it. The page address and index are set only by
 * the constructor, and every other field changes through a plain setter with no checks.
 */
package com.obbelix.courseplay.entity;

import com.obbelix.rtc.PenEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 笔迹实体类
 */
public class CourseNoteTrack {
    /**
     * Both event lists are replaced in the constructor by synchronized linked lists, so they are
     * non-null on every constructed instance; the null initializers last only until the
     * constructor body runs.
     */
    private List<PenEvent> penEventList = null;
    /**
     * pushPenEvent appends here, so events keep their arrival order.
     */
    private List<PenEvent> pushedEventList = null;
    private String pageUrl = "";// 页面图片地址
    /**
     * The rotation and the page type are stored as given. Nothing here checks their range.
     */
    private int rotation = 0;// 页面旋转(0-3, 每步90度)
    private int pageType = 0;//页面类型
    private int pageIndex; //当前页在笔迹中的索引
    /**
     * The answer labels default to "" rather than null, so unset answers read as empty.
     */
    private String pureAnswer = "";// 正确答案的选项
    private String studentAnswer = "";// 学生所选的选项
    private boolean finished = false;
    private boolean uploaded = false; //是否上传
    private boolean synced = false;

    public CourseNoteTrack(String pageUrl, int pageIndex) {
        penEventList = Collections.synchronizedList(new LinkedList<PenEvent>());
        pushedEventList = Collections
                .synchronizedList(new LinkedList<PenEvent>());
        this.pageUrl = pageUrl;
        this.pageIndex = pageIndex;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPureAnswer(String pureAnswer) {
        this.pureAnswer = pureAnswer;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getRotation() {
        return rotation;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getPageType() {
        return pageType;
    }

    public String getPureAnswer() {
        return pureAnswer;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Appends at the tail under the list's own lock; a null event is accepted, since LinkedList
     * permits null elements.
     */
    public void pushPenEvent(PenEvent penEvent) {
        this.pushedEventList.add(penEvent);
    }

}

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
     * Both lists are synchronized wrappers. Single calls are thread-safe, but iterating either
     * list needs a synchronized block on that list.
     */
    private List<PenEvent> penEventList = null;
    private List<PenEvent> pushedEventList = null;
    private String noteId = "";// 笔迹ID
    /**
     * The counts are stored as given. Nothing here checks them against the list sizes or keeps
     * them non-negative.
     */
    private int drawnCount = 0;// 已绘制的笔迹个数
    private int erasedCount = 0;//已擦除的笔迹个数
    private int pageIndex; //当前页在笔迹中的索引
    /**
     * The path strings default to "" rather than null, so unset paths read as empty.
     */
    private String audioPath = "";// 此笔迹对应的音频本地路径
    private String notePath = "";// 笔迹的本地路径
    private boolean finished = false;
    private boolean uploaded = false; //是否上传
    private boolean synced = false;

    public CourseNoteTrack(String noteId, int pageIndex) {
        penEventList = Collections.synchronizedList(new LinkedList<PenEvent>());
        pushedEventList = Collections
                .synchronizedList(new LinkedList<PenEvent>());
        this.noteId = noteId;
        this.pageIndex = pageIndex;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setDrawnCount(int drawnCount) {
        this.drawnCount = drawnCount;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setErasedCount(int erasedCount) {
        this.erasedCount = erasedCount;
    }

    public void setNotePath(String notePath) {
        this.notePath = notePath;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getDrawnCount() {
        return drawnCount;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getErasedCount() {
        return erasedCount;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getNotePath() {
        return notePath;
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
     * Appends to pushedEventList, not to penEventList.
     */
    public void pushPenEvent(PenEvent penEvent) {
        this.pushedEventList.add(penEvent);
    }

}

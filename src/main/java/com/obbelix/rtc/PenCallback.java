/*
 * Callback that draws pen events and reports board width and height.
 */
package com.obbelix.rtc;

/**
 * 画笔回调接口
 */

public interface PenCallback {
    int penDraw(PenEvent v);
    int getBoardWidth();
    int getBoardHeight();
}

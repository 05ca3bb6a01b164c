/*
 * Holds the drawing target and last known video size for one stream: the caller supplies a
 * SurfaceHolder, and size updates are stored, then passed to an optional VideoSizeNotify along
 * with a caller-chosen attach object. open and close only log and return 0.
 */
package com.obbelix.rtc.zone;

import android.view.Surface;
import android.view.SurfaceHolder;

public class VideoPlayer {

  private final String TAG = "VideoJava";
  private SurfaceHolder surfaceHolder;
  private int width;
  private int height;
  private VideoSizeNotify notify;
  private Object attach;

  public int close() {
    ZoneLog.e(TAG, "video player closed");
    return 0;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Returns null until setSurfaceHolder has been given a holder; hasSurfaceHolder tests the same
   * condition.
   */
  public Surface getSurface() {
    if (surfaceHolder != null) {
      return surfaceHolder.getSurface();
    }
    return null;
  }

  public int getWidth() {
    return width;
  }

  public boolean hasSurfaceHolder() {
    return surfaceHolder != null;
  }

  public void onSizeChanged(int width, int height) {
    ZoneLog.e(TAG, "onSizeChanged: w: " + width + ", h: " + height);
    // Width and height are stored before the notify call, so getWidth and getHeight already return
    // the new size inside the callback.
    this.width = width;
    this.height = height;
    if (notify != null) {
      notify.onSizeChanged(attach, width, height);
    }
  }

  public int open() {
    ZoneLog.e(TAG, "video player opened");
    return 0;
  }

  public void setSizeNotify(Object attach, VideoSizeNotify notify) {
    this.attach = attach;
    this.notify = notify;
  }

  public void setSurfaceHolder(SurfaceHolder holder) {
    this.surfaceHolder = holder;
  }

  public interface VideoSizeNotify {
    void onSizeChanged(Object attach, int width, int height);
  }
}

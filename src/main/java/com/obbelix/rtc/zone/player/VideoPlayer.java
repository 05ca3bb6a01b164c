/*
 * Package-private holder that pairs a SurfaceHolder with the last reported video size, visible
 * only within the player package. onSizeChanged records the size and hands it, with the attach
 * object given to setSizeNotify, to the registered VideoSizeNotify. open and close do nothing but
 * log and return 0.
 */
package com.obbelix.rtc.zone.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.obbelix.rtc.zone.ZoneLog;

class VideoPlayer {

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

  /**
   * Until setSizeNotify supplies a notify, sizes are only stored; both values read 0 before the
   * first call.
   */
  public void onSizeChanged(int width, int height) {
    ZoneLog.e(TAG, "onSizeChanged: w: " + width + ", h: " + height);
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

  /**
   * attach is passed back unchanged on every size callback, so one notify can tell several players
   * apart.
   */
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

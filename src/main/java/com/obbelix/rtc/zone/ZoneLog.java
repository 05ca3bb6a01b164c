/*
 * Static logging bridge: d, e and w hand the tag and text to one callback set through setCallback,
 * and with no callback set every message is dropped.
 */
package com.obbelix.rtc.zone;

public class ZoneLog {
  public static boolean PRINT_LOG = false;
  private static ZoneLogCallback mCallback;

  public static void d(String tag, String info) {
    if (mCallback != null) {
      mCallback.d(tag, info);
    }
    if (PRINT_LOG) {
    }
  }

  public static void e(String tag, String info) {
    if (mCallback != null) {
      mCallback.e(tag, info);
    }
  }

  public static void setCallback(ZoneLogCallback callback) {
    mCallback = callback;
  }

  /**
   * Warnings reach the callback through its e method, because the callback interface has no
   * separate warning method.
   */
  public static void w(String tag, String info) {
    if (mCallback != null) {
      mCallback.e(tag, info);
    }
  }

  public interface ZoneLogCallback {
    void d(String tag, String info);

    void e(String tag, String info);
  }
}

/*
 * Mutable record of one control event.
 */
package com.obbelix.rtc.zone.player;

/**
 * 操作事件
 */
public class CtrlEvent {
  /**
   * Four 4-byte int fields make 16 bytes.
   */
  public final static int SERIALIZE_SIZE = 16;
  public int ts;
  public int operType;
  public int srcUid;
  public int dstUid;
}

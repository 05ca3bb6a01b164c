/*
 * Mutable record of one message, with its ids, priv value and body.
 */
package com.obbelix.rtc.zone.player;

public class MessageEvent {
  public int ts;
  public int srcId;
  public int senderId;
  public int priv;
  public byte[] body;
}

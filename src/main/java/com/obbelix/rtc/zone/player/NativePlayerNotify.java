/*
 * Package-private player callbacks for open results, duration, uids, progress, position, errors
 * and play end; control and message events arrive as arrays, and those calls return an int.
 */
package com.obbelix.rtc.zone.player;

/**
 * 播放器native端回调到java层
 */
interface NativePlayerNotify {
  int on_ctrl_notify(CtrlEvent[] ces);

  void on_download_progress(int finishedCount, int totalCount);

  void on_duration(int duration);

  void on_error(int code);//callback of error code

  int on_message_notify(MessageEvent[] mes);

  void on_open_notify(int code);

  int on_pen_event_count(int count);

  void on_play_end();

  void on_play_ts(int ts, boolean innGap);

  void on_uid_list(int[] uids, int[] accountIds);
}

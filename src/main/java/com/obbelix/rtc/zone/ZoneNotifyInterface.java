/*
 * Declares the event callbacks for a zone session: users joining and leaving, microphone state on
 * the local and remote side, connection, reconnection and disconnection, kick-outs, messages, pen
 * events, published data, errors, state text, and a set of vch callbacks about playback and video
 * size.
 */
package com.obbelix.rtc.zone;

import com.obbelix.rtc.PenEvent;

/**
 * 无白空间回调事件
 */
public interface ZoneNotifyInterface {

  void on_add_user(int uid, int type, byte[] binary);

  void on_close_local_mic_notify();

  void on_close_remote_mic_notify(int uid);

  void on_connect_notify(int code, int time, int is_reconnect);

  void on_ctrl_notify(int uid, int type);

  void on_del_user(int uid);

  void on_disconnect_notify();

  void on_error(int errorid);

  void on_kickout_notify(int uid);

  void on_message(int srcId, int senderId, int timestamp, byte[] body);

  void on_mic_queue_notify(int[] uids);

  void on_open_local_mic_notify();

  void on_open_remote_mic_notify(int uid);

  void on_pen_event(PenEvent pen);

  void on_publish_notify(byte[] binary);

  void on_reconnect_notify(int code);

  void on_state_info(String string);

  void on_vch_connect_notify(int code);

  void on_vch_error_notify(int error);

  void on_vch_publish_notify(int code);

  void on_vch_start_play(int uid);

  void on_vch_state(int code);

  void on_vch_stop_play(int uid);

  void on_vch_video_size(int uid, int width, int height);
}

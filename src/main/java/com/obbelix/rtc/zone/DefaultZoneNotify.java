/*
 * Relays every zone callback to one optional listener: each method checks the stored listener and,
 * if one is set, calls the same method on it with the same arguments, unchanged. The class is
 * abstract even though it implements the whole interface, so a subclass overrides only the events
 * it handles itself and lets the rest pass through. setEventListener may be called at any time,
 * and each later event goes to whichever listener is stored then.
 */
package com.obbelix.rtc.zone;

import com.obbelix.rtc.PenEvent;

public abstract class DefaultZoneNotify implements ZoneNotifyInterface {

  /**
   * Single target for all forwarded events. It is null by default, so until setEventListener is
   * called every event is dropped without error or logging.
   */
  private ZoneNotifyInterface listener;

  @Override
  public void on_add_user(int uid, int type, byte[] binary) {
    // Each handler repeats this null check, so a missing listener turns the call into a no-op
    // rather than a NullPointerException.
    if (listener != null) {
      listener.on_add_user(uid, type, binary);
    }
  }

  @Override
  public void on_close_local_mic_notify() {
    if (listener != null) {
      listener.on_close_local_mic_notify();
    }
  }

  @Override
  public void on_close_remote_mic_notify(int uid) {
    if (listener != null) {
      listener.on_close_remote_mic_notify(uid);
    }
  }

  @Override
  public void on_connect_notify(int code, int time, int is_reconnect) {
    if (listener != null) {
      listener.on_connect_notify(code, time, is_reconnect);
    }
  }

  @Override
  public void on_ctrl_notify(int uid, int type) {
    if (listener != null) {
      listener.on_ctrl_notify(uid, type);
    }
  }

  @Override
  public void on_del_user(int uid) {
    if (listener != null) {
      listener.on_del_user(uid);
    }
  }

  @Override
  public void on_disconnect_notify() {
    if (listener != null) {
      listener.on_disconnect_notify();
    }
  }

  @Override
  public void on_error(int errorid) {
    if (listener != null) {
      listener.on_error(errorid);
    }
  }

  @Override
  public void on_kickout_notify(int uid) {
    if (listener != null) {
      listener.on_kickout_notify(uid);
    }
  }

  @Override
  public void on_message(int srcId, int senderId, int timestamp, byte[] body) {
    if (listener != null) {
      // The body array is handed on as the same reference, not a copy, so the listener sees, and
      // could change, the caller's bytes; the same holds for binary and uids in the other
      // handlers.
      listener.on_message(srcId, senderId, timestamp, body);
    }
  }

  @Override
  public void on_mic_queue_notify(int[] uids) {
    if (listener != null) {
      listener.on_mic_queue_notify(uids);
    }
  }

  @Override
  public void on_open_local_mic_notify() {
    if (listener != null) {
      listener.on_open_local_mic_notify();
    }
  }

  @Override
  public void on_open_remote_mic_notify(int uid) {
    if (listener != null) {
      listener.on_open_remote_mic_notify(uid);
    }
  }

  @Override
  public void on_pen_event(PenEvent pen) {
    if (listener != null) {
      listener.on_pen_event(pen);
    }
  }

  @Override
  public void on_publish_notify(byte[] binary) {
    if (listener != null) {
      listener.on_publish_notify(binary);
    }
  }

  @Override
  public void on_reconnect_notify(int code) {
    if (listener != null) {
      listener.on_reconnect_notify(code);
    }
  }

  @Override
  public void on_state_info(String string) {
    if (listener != null) {
      listener.on_state_info(string);
    }
  }

  @Override
  public void on_vch_connect_notify(int code) {
    if (listener != null) {
      listener.on_vch_connect_notify(code);
    }
  }

  @Override
  public void on_vch_error_notify(int error) {
    if (listener != null) {
      listener.on_vch_error_notify(error);
    }
  }

  @Override
  public void on_vch_publish_notify(int code) {
    if (listener != null) {
      listener.on_vch_publish_notify(code);
    }
  }

  @Override
  public void on_vch_start_play(int uid) {
    if (listener != null) {
      listener.on_vch_start_play(uid);
    }
  }

  @Override
  public void on_vch_state(int code) {
    if (listener != null) {
      listener.on_vch_state(code);
    }
  }

  @Override
  public void on_vch_stop_play(int uid) {
    if (listener != null) {
      listener.on_vch_stop_play(uid);
    }
  }

  @Override
  public void on_vch_video_size(int uid, int width, int height) {
    if (listener != null) {
      listener.on_vch_video_size(uid, width, height);
    }
  }

  /**
   * Replaces any previous listener rather than adding a second one, and null switches forwarding
   * off. Passing this object itself would make each handler that is not overridden call itself
   * until the stack overflows.
   */
  public void setEventListener(ZoneNotifyInterface listener) {
    this.listener = listener;
  }
}

/*
 * A single process-wide JNI bridge to the native player libraries, created by getInstance and
 * removed by destory. The private on_* methods have no Java caller in this class; they take the
 * engine's events, decode any byte arrays as little-endian records on the calling thread, and post
 * the results to the main looper. There they reach the one NativePlayerNotify registered through
 * setNotifyCallback. The public methods pass commands straight to the native functions. After
 * destory, the isAlive flag makes the is_* queries return false and makes seek do nothing.
 */
package com.obbelix.rtc.zone.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbelix.rtc.PenEvent;
import com.obbelix.rtc.zone.VideoPlayer;
import com.obbelix.rtc.zone.ZoneLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

final class ZoneNativePlayer {

    static {
        // Runs once when the class is first initialized, so the native methods are bound before
        // any instance exists.
        System.loadLibrary("Voe");
        System.loadLibrary("x264");
        System.loadLibrary("player");
    }

    /**
     * Cleared by destory, so the next getInstance builds fresh native state through _init.
     */
    private static volatile ZoneNativePlayer sInstance;

    /**
     * Creation uses the same class lock as destory, so building and tearing down the instance
     * cannot interleave; the context is used only when a new instance is made.
     */
    public static ZoneNativePlayer getInstance(Context context) {
        synchronized (ZoneNativePlayer.class) {
            if (null == sInstance) {
                sInstance = new ZoneNativePlayer(context);
            }
            return sInstance;
        }
    }

    /***************************************************************************
     * DATA MEMBER
     **************************************************************************/

    private final String TAG     = "PlayerJava";

    /**
     * Holds one receiver; each setNotifyCallback replaces the previous one.
     */
    private NativePlayerNotify notify;

    /**
     * Sized from the engine on the first getPenEvent that gets a positive size, then reused for
     * every later read.
     */
    private ByteBuffer penBuffer;

    private Handler uiHandler;

    // 销毁 native 对象后，将此标志位置 false
    private volatile boolean isAlive;
    /***************************************************************************
     * MEMBER FUNCTION
     **************************************************************************/

    private ZoneNativePlayer(Context context) {
        // Every notification is delivered through this main-looper handler, whatever thread the
        // engine reports from.
        this.uiHandler = new Handler(Looper.getMainLooper());

        // initial native
        isAlive = true;
        // isAlive is set before _init, so the queries are live as soon as the native side exists.
        _init(context);
    }

    @SuppressWarnings("unused")
    private int on_ctrl_notify(byte[] data) {
        // Each pass reads four little-endian ints, 16 bytes; any bytes after the last whole event
        // are only logged.
        final CtrlEvent[] events = new CtrlEvent[data.length / CtrlEvent.SERIALIZE_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int index = 0; index < events.length; index++) {
            CtrlEvent event = new CtrlEvent();
            event.ts = buffer.getInt();
            // operType is a 4-byte int like the other fields (CtrlEvent.SERIALIZE_SIZE).
            event.operType = buffer.getInt();
            event.srcUid = buffer.getInt();
            event.dstUid = buffer.getInt();

            events[index] = event;
        }

        if (buffer.remaining() != 0) {
            ZoneLog.e(TAG, "errors, byte not consumed..");
        }

        // The events are decoded now but delivered later on the main thread, and notify is read at
        // delivery time, so the receiver current then gets them.
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_ctrl_notify, array len: " + events.length);
                    notify.on_ctrl_notify(events);
                }
            }
        });

        // Returns 0 before the receiver has run, so the engine never sees the receiver's result.
        return 0;
    }

    @SuppressWarnings("unused")
    private void on_download_progress(final int type, final int progress) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, String.format("on_download_progress, type: %d, progress: %d",
                            type, progress));
                    notify.on_download_progress(type, progress);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void on_duration(final int totalDuration) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_duration: " + totalDuration);
                    notify.on_duration(totalDuration);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void on_error(final int status) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_error: " + status);
                    notify.on_error(status);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private int on_message_notify(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        final List<MessageEvent> eventList = new ArrayList<MessageEvent>();
        // Each record is four ints (ts, srcId, senderId, priv), a 16-bit length and that many body
        // bytes; a record cut short makes ByteBuffer throw BufferUnderflowException.
        while (buffer.hasRemaining()) {
            MessageEvent event = new MessageEvent();

            event.ts       = buffer.getInt();
            event.srcId    = buffer.getInt();
            event.senderId = buffer.getInt();
            event.priv     = buffer.getInt();
            short size     = buffer.getShort();
            // The mask reads the length as unsigned: a stored short of -1 gives a 65535-byte body,
            // and 0x0005 gives 5 bytes.
            event.body     = new byte[size & 0xFFFF];
            buffer.get(event.body);

            eventList.add(event);
        }

        postUiTask(new Runnable() {

            @Override
            public void run() {
                // The list is turned into an array on the main thread, just before delivery.
                MessageEvent[] eventArray = new MessageEvent[eventList.size()];
                eventList.toArray(eventArray);

                if (null != notify) {
                    ZoneLog.d(TAG, "on_message_notify, array len: " + eventArray.length);
                    notify.on_message_notify(eventArray);
                }
            }
        });

        return 0;
    }

    @SuppressWarnings("unused")
    private void on_open_notify(final int status) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_open_notify, result: " + status);
                    notify.on_open_notify(status);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private int on_pen_size_notify(final int count) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "notify pen evet count: " + count);
                    notify.on_pen_event_count(count);
                }
            }
        });
        return 0;
    }

    @SuppressWarnings("unused")
    private void on_play_end() {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_play_end");
                    notify.on_play_end();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void on_play_ts(final int currentTs, final boolean isSeek) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    notify.on_play_ts(currentTs, isSeek);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void on_uid_list(final int[] uids, final int[] meida) {
        postUiTask(new Runnable() {

            @Override
            public void run() {
                if (null != notify) {
                    ZoneLog.d(TAG, "on_uid_list, uids len: " + uids.length);
                    notify.on_uid_list(uids, meida);
                }
            }

        });
    }

    /**
     * Handler.post queues tasks in order, so notifications reach the receiver on the main thread
     * in the order they were posted.
     */
    private void postUiTask(Runnable command) {
        this.uiHandler.post(command);
    }

    /***************************************************************************
     * NATIVE FUNCTION
     **************************************************************************/

    private native int _close();
    private native int _close_audio_player(int uid);
    private native int _close_audio_players();
    private native int _close_video_player(int uid);
    private native int _close_video_players();
    private native void _destory();
    private native int _getPenEvent(int index, byte[] buffer);
    private native int _init(Context context);
    private native boolean _is_pause();
    private native boolean _is_play();
    private native boolean _is_stop();
    private native int _open(String meidaPath, String cacheDir, int playerType, int threadLevel);
    private native int _open_audio_player(int uid);
    private native int _open_video_player(int uid, VideoPlayer videoPlayer);
    private native int _pause();
    private native int _play();
    private native int _seek(int time);
    private native int _stop();

    /***************************************************************************
     * PUBLIC MEMBER FUNCTION
     **************************************************************************/

    public void close() {
        _close();
    }

    public int close_audio_player(int uid) {
        return _close_audio_player(uid);
    }

    public int close_audio_players() {
        return _close_audio_players();
    }

    public void close_video_player(int uid) {
        _close_video_player(uid);
    }

    public void close_video_players() {
        _close_video_players();
    }

    /**
     * Close and destroy run under the class lock, then the singleton and isAlive are cleared, so
     * queries and seek stop reaching native code.
     */
    public void destory() {
        synchronized (ZoneNativePlayer.class) {
            _close();
            _destory();

            sInstance = null;
            isAlive = false;
        }
    }

    public PenEvent getPenEvent(int index) {
        PenEvent event = null;

        // A call with index 0 and a null array asks the engine for the record size; if that is 0
        // or less no buffer is made, null is returned, and the next call asks again.
        if (null == penBuffer) {
            int penBytes = _getPenEvent(0, null);
            if (penBytes > 0) {
                penBuffer = ByteBuffer.wrap(new byte[penBytes]);
                penBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        }

        // A positive return means the record was copied into the array; the position and limit are
        // reset because the same buffer is reused by each call.
        if (null != penBuffer && _getPenEvent(index, penBuffer.array()) > 0) {
            ((Buffer) penBuffer).position(0);
            ((Buffer) penBuffer).limit(penBuffer.capacity());
            // Ten little-endian ints are read, 40 bytes; the last one becomes the event timestamp.
            int obj       = penBuffer.getInt();
            int srcId     = penBuffer.getInt();
            int x1        = penBuffer.getInt();
            int y1        = penBuffer.getInt();
            int color1    = penBuffer.getInt();
            int size      = penBuffer.getInt();
            int degree    = penBuffer.getInt();
            int degree_x  = penBuffer.getInt();
            int degree_y  = penBuffer.getInt();
            int timestamp = penBuffer.getInt();

            event           = PenEvent.obtain(obj, srcId, x1, y1, color1, size, degree, degree_x, degree_y);
            // The timestamp is set separately because obtain takes no timestamp argument.
            event.ts = timestamp;
        }

        return event;
    }

    public boolean is_pause() {
        // False after destory, without calling into native code.
        return !isAlive ? false : _is_pause();
    }

    public boolean is_play() {
        return !isAlive ? false : _is_play();
    }

    public boolean is_stop() {
        return !isAlive ? false : _is_stop();
    }

    public int open(String meidaPath, String cachePath) {
        // The engine is always opened with 2 as playerType and 0 as threadLevel.
        return _open(meidaPath, cachePath, 2, 0);
    }

    public int open_audio_player(int uid) {
        return _open_audio_player(uid);
    }

    public int open_video_player(int uid, VideoPlayer videoPlayer) {
        return _open_video_player(uid, videoPlayer);
    }

    public void pause() {
        _pause();
    }

    public void play() {
        _play();
    }

    public void seek(int timeStamp) {
        // After destory the seek request is dropped instead of reaching native code.
        if (isAlive) {
            _seek(timeStamp);
        }
    }

    public void setNotifyCallback(NativePlayerNotify notify) {
        // Reads of this field happen on the main thread inside the posted tasks.
        this.notify = notify;
    }

    public void stop() {
        _stop();
    }

}

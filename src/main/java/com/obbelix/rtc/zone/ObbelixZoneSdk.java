/*
 * Provides a single Java front end to a native library for joining a room, using the microphone,
 * publishing camera video, sending pen strokes and messages, and playing other users' streams.
 * getZoneSdk creates the one instance on the main thread. Creation attaches the application
 * context, starts the native side and registers a headset receiver. Most public calls check
 * isAlive and forward to a private native method, returning -1 once the instance is dead. Calls
 * coming back from the native side are re-posted to a main-looper Handler, so the
 * ZoneNotifyInterface listener runs on the main thread. Some of these callbacks first open or
 * close a remote player or the local recorder. destory tears everything down and clears the
 * singleton, so the next getZoneSdk builds a new instance.
 */
package com.obbelix.rtc.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.rtc.AudioPolicy;
import com.obbelix.rtc.DontProguard;
import com.obbelix.rtc.PenEvent;
import com.obbelix.rtc.RtcNetworkType;
import com.obbelix.rtc.RtcUtil;
import com.obbelix.rtc.codec.ZoneVideoEncoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * Final with a private constructor, so getZoneSdk is the only way to get an instance.
 */
public final class ObbelixZoneSdk {

    private static final String                 LOG_TAG           = "ZoneSdkJava";

    /**
     * Volatile so the unlocked first check in getZoneSdk sees a fully published instance, and the
     * reset to null in destory is visible to other threads.
     */
    private static volatile ObbelixZoneSdk        sInstance         = null;

    /**
     * Set from the "uid" field of the params given to enter_room. It is 0 before that, or when the
     * field is missing.
     */
    private int                                 myUid             = 0;
    /**
     * Message.what code for pen events; it is the only code the main-looper handler acts on.
     */
    private final int                           CMD_PEN           = 1;

    private Context                             mContext;

    private ZoneNotifyInterface                 mNotify;
    private Handler                             localHandler;
    private ZoneVideoEncoder                    videoEncoder;
    /**
     * Reused by every send_pen_data call, so each call overwrites the previous event's bytes.
     */
    private ByteBuffer                          penBuffer;

    /**
     * Fixed publish size of 160x120. It is passed both to the native publish start and as the
     * encoder's output size, so the two agree.
     */
    private final int                           videoWidth        = 160;
    private final int                           videoHeight       = 120;
    /**
     * Bitrate and key-frame interval are handed unchanged to every ZoneVideoEncoder that
     * prepareVideoEncoder builds.
     */
    private final int                           bitrate           = 32768;
    private final int                           keyFrameInterval  = 6;

    /**
     * Last "state" extra from the headset broadcast: 1 means plugged, 0 unplugged, and -1 means
     * the extra was missing. It starts at 0, so applyAudioPolicy treats the headset as off until a
     * broadcast arrives.
     */
    private int                                 mHeadsetStatus;
    /**
     * Default policy until enter_room supplies a non-null one; open_local_recorder reads its codec
     * and settings.
     */
    private AudioPolicy                         mAudioPolicy      = new AudioPolicy();
    /**
     * Read by whichever thread the native side calls in on, hence volatile. Only destory clears it
     * and nothing sets it back, so a dead instance stays dead.
     */
    private volatile boolean                    isAlive           = true;

    /**
     * Registered by init. Headset-plug is a sticky broadcast, so the current state arrives right
     * after registration, on the main thread.
     */
    private BroadcastReceiver                   mHeadsetReceiver  = new BroadcastReceiver() {
                                                                      @Override
                                                                      public void onReceive(Context context, Intent intent) {
                                                                          if (intent.getAction().equals(
                                                                                  Intent.ACTION_HEADSET_PLUG)) {
                                                                              // A missing extra yields -1. That value is still
                                                                              // stored, but neither branch below matches, so no
                                                                              // policy is pushed.
                                                                              int state = intent.getIntExtra("state", -1);
                                                                              mHeadsetStatus = state;
                                                                              AudioPolicy.AecmPolicy policy = null;
                                                                              if (state == 1) {
                                                                                  ZoneLog.d(LOG_TAG, "headset on detected");
                                                                                  policy = mAudioPolicy.getAecmHeadsetOn();
                                                                              } else if (state == 0) {
                                                                                  ZoneLog.d(LOG_TAG, "headset off detected");
                                                                                  policy = mAudioPolicy.getAecmHeadsetOff();
                                                                              }
                                                                              // Pushed to the native side at once so a plug change
                                                                              // takes effect immediately. Later recorder openings
                                                                              // read mHeadsetStatus through applyAudioPolicy.
                                                                              if (policy != null) {
                                                                                  applyAecmPolicy(policy);
                                                                              }
                                                                          }

                                                                      }
                                                                  };

    static {
        // These run once, when the class is first initialized, so the libraries are loaded before
        // any native method here can be called. A missing library throws UnsatisfiedLinkError and
        // the class becomes unusable.
        System.loadLibrary("x264");
        System.loadLibrary("Voe");
        System.loadLibrary("ClassRoom");
    }

    private ObbelixZoneSdk() {
        // Bound to the main looper, so every listener call and pen event runs on the main thread
        // whatever thread posted it.
        localHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case CMD_PEN:
                        PenEvent pe = (PenEvent) msg.obj;
                        mNotify.on_pen_event(pe);
                        break;

                    default:
                        break;
                }
            };
        };

        // init pen buffer
        penBuffer = ByteBuffer.allocate(20);
        // Little-endian here matches the byte order that on_pen_event decodes with.
        penBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Uses double-checked locking: the context only matters on the call that creates the instance,
     * and later calls ignore it. That first call must be made on the main thread, because init
     * checks for it.
     */
    public static ObbelixZoneSdk getZoneSdk(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (ObbelixZoneSdk.class) {
                if (sInstance == null) {
                    sInstance = new ObbelixZoneSdk();
                    // init runs under the class lock that destory also takes, so creation and
                    // teardown cannot interleave.
                    sInstance.init(context.getApplicationContext());
                }
                return sInstance;
            }
        }

    }

    /**
     * Returns the attach call's negative code when the attach fails; otherwise it returns the
     * start call's code. The receiver is registered even when the start returns a negative value.
     */
    private int init(Context context) {
        checkMainThread();
        int ret = fun_30eab24f4b00429e8cd7140da27da4d4(context);
        if (ret < 0) {
            ZoneLog.e(LOG_TAG, "attach context failed");
        } else {
            ret = fun_20ad93113cd1412a8785dc48d6b52e1b();
            if (ret < 0) {
                ZoneLog.e(LOG_TAG, "native start failed");
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Registered on the application context passed in by getZoneSdk, so the receiver is
            // not tied to an Activity.
            context.registerReceiver(mHeadsetReceiver, filter);

            // mContext is assigned only on this path. Without it enter_room returns -1 and destory
            // leaves the receiver, which was never registered.
            mContext = context;
        }
        return ret;
    }

    public int getMyUid() {
        return myUid;
    }

    public int enter_room(AudioPolicy policy, JSONObject params, byte[] payload) {
        int ret = -1;
        // mContext is null when init's attach failed, so such an instance can never enter a room.
        if (!isAlive || mContext == null) {
            ZoneLog.w(LOG_TAG, "enter_room: instance is dead!!!");
        } else {
            if (policy != null) {
                // mAudioPolicy is only replaced by a non-null policy. setCurAudioPolicy below
                // still receives the argument as passed, so a null clears the static current
                // policy while mAudioPolicy keeps the old one.
                this.mAudioPolicy = policy;
            }

            // optInt yields 0 when "uid" is absent or not numeric.
            myUid = params.optInt("uid");
            AudioPolicy.setCurAudioPolicy(policy);
            // Per-app "trans_log" directory under the files dir; its absolute path goes to the
            // native join call. The result of mkdirs is not checked.
            File logDir = new File(mContext.getFilesDir(), "trans_log");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            ret = fun_d15564ff006a44fb91ef32e2f13e8626(params, payload, logDir.getAbsolutePath());
        }

        return ret;

    }

    public void leave_room() {
        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "leave_room: instance is dead!!!");
        } else {
            fun_8bec990f94ea4265b11ff9e3ac88b4a2();
        }
    }

    public int open_mic(int priv) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "open_mic: instance is dead!!!");
        } else {
            ret = fun_e00c9ab13a9a4b3bb876e3c675906344(priv);
        }

        return ret;
    }

    /**
     * Opens the recorder with the current policy's codec. Only on a result of 0 does it apply AECM
     * for the current headset state, packet combining and noise suppression; any other code is
     * returned with no policy applied.
     */
    public int open_local_recorder() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "open_local_recorder: instance is dead!!!");
        } else {
            ret = fun_d254611bbcd44b96922614b52dd3b23f(mAudioPolicy.getCodec());
            if (ret == 0) {
                applyAudioPolicy(mAudioPolicy);
            }
        }

        return ret;
    }

    public int close_local_recorder() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "close_local_recorder: instance is dead!!!");
        } else {
            ret = fun_75f0e240a43c4008a092c2cddac47925();
        }

        return ret;
    }

    public int close_mic(int priv) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "close_mic: instance is dead!!!");
        } else {
            // stop local recorder first
                close_local_recorder();
                ret = fun_b803243fe5e54a1b8198e7ddb6bfa5c7(priv);
        }

        return ret;
    }

    public int up_mic() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "up_mic: instance is dead!!!");
        } else {
            ret = fun_65dac34cea9c41edb886ad0b5f0f2ea3();
        }

        return ret;
    }

    public int down_mic() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "down_mic: instance is dead!!!");
        } else {
            ret = fun_7e444cbaf71448548bfb563f9dd213b7();
        }

        return ret;
    }

    /**
     * Packs 4 single bytes, a 4-byte srcId and four 2-byte coordinates, 16 bytes in all. Casts
     * keep only the low bits: pressure 300 is sent as 44, and x1 = 70000 is sent as 4464.
     */
    public int send_pen_data(PenEvent pe) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "send_pen_data: instance is dead!!!");
        } else {
            penBuffer.clear();
            penBuffer.put((byte) pe.cmd);
            penBuffer.put((byte) pe.paperSn);
            penBuffer.put((byte) pe.pressure);
            penBuffer.put((byte) pe.reserve);
            penBuffer.putInt(pe.srcId);
            penBuffer.putShort((short) pe.x1);
            penBuffer.putShort((short) pe.y1);
            penBuffer.putShort((short) pe.x2);
            penBuffer.putShort((short) pe.y2);
            // flip sets the limit to 16, but array() returns the whole 20-byte backing array. The
            // native call therefore gets 20 bytes, and the last 4 stay zero because nothing ever
            // writes there.
            penBuffer.flip();

            ret = fun_93165a88b0f441b68d20bc839169579d(penBuffer.array());
        }

        return ret;
    }

    public int pause_local_recorder() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "pause_local_recorder: instance is dead!!!");
        } else {
            ret = fun_47c51b7752814046bb2eed3f671904ed();
        }

        return ret;
    }

    public int resume_local_recorder() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "resume_local_recorder: instance is dead!!!");
        } else {
            ret = fun_c91106d775454a059bd103fcd0f0a381();
        }

        return ret;
    }

    /**
     * Remote players are keyed by the remote uid. The mic-open, mic-close and user-removed
     * callbacks below call open and close themselves on the main thread.
     */
    public int open_remote_player(int uid) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "open_remote_player: instance is dead!!!");
        } else {
            ret = fun_f3096a34050e4d0d984d1cb43e4b4d69(uid);
        }

        return ret;
    }

    public int pause_remote_player(int uid) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "pause_remote_player: instance is dead!!!");
        } else {
            ret = fun_d7f19b1e76d74b608c7990d5fe11927a(uid);
        }

        return ret;
    }

    public int resume_remote_player(int uid) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "resume_remote_player: instance is dead!!!");
        } else {
            ret = fun_1c74f36bd03342449dc9ef952952435d(uid);
        }

        return ret;
    }

    public int close_remote_player(int uid) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "close_remote_player: instance is dead!!!");
        } else {
            ret = fun_73928b49344c4b2f9724d47625a6ba79(uid);
        }

        return ret;
    }

    /**
     * rid, priv and the body are forwarded unchanged; the native status code is returned as is.
     */
    public int send_message(int rid, int priv, byte[] msg) {

        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "send_message: instance is dead!!!");
        } else {
            ret = fun_c9dce861b83e44069180e5206e6f0946(rid, priv, msg);
        }

        return ret;
    }

    public int start_video_player(int uid, VideoPlayer player) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "start_video_player: instance is dead!!!");
        } else {
            // Locking on this keeps start and stop of video players from running at the same time;
            // no other call here takes this lock.
            synchronized (this) {
                ret = fun_9ffcd4cdd988491f901029ac9770996e(uid, player);
            }
        }

        return ret;
    }

    public int stop_video_player(int uid) {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "stop_video_player: instance is dead!!!");
        } else {
            synchronized (this) {
                ret = fun_557ec8a5a99c428cbdd46a5d0624c097(uid);
            }
        }

        return ret;
    }

    public int start_video_publish() {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "start_video_publish: instance is dead!!!");
        } else {
            // Publishing always uses the fixed 160x120 size, whatever camera size
            // prepareVideoEncoder was given.
            ret = fun_bbbe4fcea0484c08b3de018e9440a525(videoWidth, videoHeight);
        }

        return ret;
    }

    public void end_video_publish() {

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "end_video_publish: instance is dead!!!");
        } else {
            fun_3f95d40434d147e892d3f2a4b4f4132a();
        }

    }

    /**
     * Matches the Camera.PreviewCallback signature. Frames are dropped while no encoder exists,
     * including after destory, which stops the encoder.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (videoEncoder != null) {
            videoEncoder.feedData(data);
        }
    }

    /**
     * Builds an encoder that scales camera frames down to the fixed 160x120 publish size. It
     * throws for a source that is not 4:3, returns -1 when the instance is dead, and returns 0
     * otherwise.
     */
    public int prepareVideoEncoder(int framerate, int srcWidth, int srcHeight, int rotation) throws Exception {
        int ret = -1;

        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "prepareVideoEncoder: instance is dead!!!");
        } else {

            // The ratio is cross-multiplied to avoid division. 640x480 gives 1920 == 1920 and
            // passes, while 1280x720 gives 3840 != 2880 and throws; 0x0 also passes because 0 ==
            // 0.
            if (srcWidth * 3 != srcHeight * 4) {
                throw new Exception("prepareVideoEncoder: ratio of width:height not 4:3");
            }

            // The old encoder is destroyed before its replacement is built, so preview frames only
            // ever reach one encoder.
            if (videoEncoder != null) {
                videoEncoder.destory();
                videoEncoder = null;
            }
            videoEncoder = new ZoneVideoEncoder(ZoneVideoEncoder.MODE_AUTO, 26, srcWidth, srcHeight, framerate, videoWidth, videoHeight,
                    rotation, bitrate, keyFrameInterval, new ZoneVideoEncoder.EncodedDataCallback() {
                        @Override
                        public void onEncodedData(byte[] buffer, int offset, int length, int frameType) {
                            // Each encoded chunk goes straight to the native side with its frame
                            // type, offset and length.
                            fun_04364e316b264e92b0ba6cd4ae42a015(frameType, buffer, offset, length);
                        }
                    });
            ret = 0;
        }

        return ret;
    }

    /**
     * Not gated on isAlive, so destory can use it. A second call finds null and does nothing.
     */
    public void stopVideoEncoder() {
        if (videoEncoder != null) {
            videoEncoder.destory();
            videoEncoder = null;
        }
    }

    /**
     * Each posted callback reads mNotify when it runs, not when it is posted. Replacing the
     * listener therefore also redirects events already queued.
     */
    public void setZoneNotifyCallback(ZoneNotifyInterface callback) {
        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "setZoneNotifyCallback: instance is dead!!!");
        } else {
            this.mNotify = callback;
        }
    }

    public void destory() {
        synchronized (ObbelixZoneSdk.class) {
            if (isAlive) {
                // Throws before isAlive is cleared, so a call made off the main thread leaves the
                // instance fully alive.
                checkMainThread();
                // Cleared first so callbacks arriving during teardown are dropped in
                // postRunnableToUiHandler. Runnables already queued still run.
                isAlive = false;
                if (mContext != null) {
                    mContext.unregisterReceiver(mHeadsetReceiver);
                }
                AudioPolicy.setCurAudioPolicy(null);
                stopVideoEncoder();
                fun_a23bb29e60414d74bee7ca5c168b3154();
                // With the singleton cleared, the next getZoneSdk creates and initializes a new
                // instance.
                sInstance = null;
            }
        }

    }

    /**
     * Native entry points, resolved by JNI from the libraries loaded in the static block. init
     * treats a negative result as failure and open_local_recorder treats any nonzero one as
     * failure; most other wrappers return the code unchanged.
     */
    private native int fun_20ad93113cd1412a8785dc48d6b52e1b();

    private native int fun_30eab24f4b00429e8cd7140da27da4d4(Context c);

    private native int fun_47c51b7752814046bb2eed3f671904ed();

    private native int fun_c91106d775454a059bd103fcd0f0a381();

    private native int fun_d7f19b1e76d74b608c7990d5fe11927a(int uid);

    private native int fun_1c74f36bd03342449dc9ef952952435d(int uid);

    private native int fun_1585c1c1f56b4da291231a576a492c6a(int value);

    private native int fun_4594b721c282497495f0dd177396a293(String[] info);

    private native int fun_d15564ff006a44fb91ef32e2f13e8626(JSONObject jp, byte[] payload, String logPath);

    private native int fun_d254611bbcd44b96922614b52dd3b23f(int codec);

    private native int fun_75f0e240a43c4008a092c2cddac47925();

    private native int fun_e00c9ab13a9a4b3bb876e3c675906344(int priv);

    private native int fun_b803243fe5e54a1b8198e7ddb6bfa5c7(int aid);

    private native int fun_f3096a34050e4d0d984d1cb43e4b4d69(int uid);

    private native int fun_73928b49344c4b2f9724d47625a6ba79(int uid);

    private native int fun_9ffcd4cdd988491f901029ac9770996e(int uid, VideoPlayer player);

    private native int fun_557ec8a5a99c428cbdd46a5d0624c097(int uid);

    private native int fun_bbbe4fcea0484c08b3de018e9440a525(int width, int height);

    private native void fun_3f95d40434d147e892d3f2a4b4f4132a();

    private native int fun_04364e316b264e92b0ba6cd4ae42a015(int frameType, byte[] buffer, int offset, int length);

    private native int fun_8bec990f94ea4265b11ff9e3ac88b4a2();

    private native int fun_a23bb29e60414d74bee7ca5c168b3154();

    private native int fun_65dac34cea9c41edb886ad0b5f0f2ea3();

    private native int fun_7e444cbaf71448548bfb563f9dd213b7();

    private native int fun_c9dce861b83e44069180e5206e6f0946(int rid, int priv, byte[] msg);

    private native int fun_d8641062ce80400695d2f51adac44dd2(boolean enable, int level);

    private native int fun_93165a88b0f441b68d20bc839169579d(byte[] data);

    private native int fun_188c75f4a0c34b59909a4c4f0960ff36(boolean enableAECM, int mode);

    private native int fun_ec16b08e52fc4321a26dd727247220bf(int enable);

    private native boolean fun_2aec8ee0146d4b82a487a212e651612d();

    private native int fun_126762be912d45dfa4b5934a8e4037c3(boolean[] state, int[] values);

    private native int fun_7321baef07744d0f949507598417c583(boolean[] state, int[] values);

    private native int fun_338eb6e27663466ea1d8d9e14b1f891f();

    /**
     * The handlers below log, then post a Runnable through postRunnableToUiHandler, so the
     * listener runs on the main thread. Nothing is posted once isAlive is false.
     */
    @DontProguard
    public void on_vch_connect_notify(int res) {
        ZoneLog.d("ZoneLogJni", "on_vch_connect_notify: res = " + res);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_connect_notify(res);
            }
        });
    }

    public void on_vch_publish_notify(int res) {
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_publish_notify(res);
            }
        });
    }

    @DontProguard
    public void on_publish_notify(final byte[] data) {
        // The byte array is handed to the listener as received, without a copy here.
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_publish_notify(data);
            }
        });

    }

    @DontProguard
    public void on_vch_start_play(final int uid) {
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_start_play(uid);
            }
        });
    }

    @DontProguard
    public void on_vch_stop_play(final int uid) {
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_stop_play(uid);
            }
        });
    }

    @DontProguard
    public void on_vch_error_notify(int res) {
        ZoneLog.d("ZoneLogJni", "on_vch_error_notify: res = " + res);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_error_notify(res);
            }
        });
    }

    @DontProguard
    public void on_vch_video_size(final int uid, final int width, final int height) {
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_video_size(uid, width, height);
            }
        });
    }

    public void on_vch_state(final int recv_bandwidth) {
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_vch_state(recv_bandwidth);
            }
        });
    }

    /**
     * Private and never called from this class, so it is entered from the native side.
     */
    @DontProguard
    private void on_error(final int code) {
        ZoneLog.d(LOG_TAG, "on_error: code = " + code);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_error(code);
            }
        });
    }

    @DontProguard
    private void on_message(final int sender_id, final int reciver_id, final int priv, final byte[] body) {
        // new String(body) decodes with the platform default charset for the log only; the
        // listener gets the raw bytes.
        ZoneLog.d(LOG_TAG, "on_message: args = " + sender_id + ", " + reciver_id + ", " + priv + ", " + new String(body));

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_message(sender_id, reciver_id, priv, body);
            }
        });

    }

    @DontProguard
    private void on_mic_queue_notify(final int[] ids) {
        ZoneLog.d(LOG_TAG, "on_mic_queue_notify: args = " + ids);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_mic_queue_notify(ids);
            }
        });

    }

    @DontProguard
    private void on_kickout_notify(final int uid) {
        ZoneLog.d(LOG_TAG, "on_kickout_notify: args = " + uid);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_kickout_notify(uid);
            }
        });

    }

    @DontProguard
    private void on_ctrl_notify(final int dst_uid, final int oper_type) {
        ZoneLog.d(LOG_TAG, "on_ctrl_notify: args = " + dst_uid + ", " + oper_type);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_ctrl_notify(dst_uid, oper_type);
            }
        });

    }

    @DontProguard
    private void on_add_user(final int uid, final int identity, final byte[] nick) {
        ZoneLog.d(LOG_TAG, "on_add_user: args = " + uid + ", " + identity + ", " + new String(nick));

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_add_user(uid, identity, nick);
            }
        });
    }

    @DontProguard
    private void on_del_user(final int uid) {
        ZoneLog.d(LOG_TAG, "on_del_user: args = " + uid);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                // Closes the user's remote player before the listener hears of the removal; the
                // close result is ignored.
                close_remote_player(uid);
                mNotify.on_del_user(uid);
            }
        });
    }

    @DontProguard
    private void on_open_remote_mic_notify(final int uid) {
        ZoneLog.d(LOG_TAG, "on_open_remote_mic_notify: args = " + uid);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                int e = open_remote_player(uid);
                // assertTrue only logs, so the listener is still notified when opening the player
                // failed.
                assertTrue(e == 0, "open_remote_player: " + e);
                mNotify.on_open_remote_mic_notify(uid);
            }
        });

    }

    @DontProguard
    private void on_close_remote_mic_notify(final int uid) {
        ZoneLog.d(LOG_TAG, "on_close_remote_mic_notify: args = " + uid);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                assertTrue(close_remote_player(uid) == 0, "close_remote_player: " + uid);
                mNotify.on_close_remote_mic_notify(uid);
            }
        });

    }

    @DontProguard
    private void on_open_local_mic_notify() {
        ZoneLog.d(LOG_TAG, "on_open_local_mic_notify");

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                // On success, open_local_recorder has also applied the audio policy before the
                // listener is told.
                assertTrue(open_local_recorder() == 0, "open_local_recorder");
                mNotify.on_open_local_mic_notify();
            }
        });
    }

    @DontProguard
    private void on_close_local_mic_notify() {
        ZoneLog.d(LOG_TAG, "on_close_local_mic_notify");
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                close_local_recorder();
                mNotify.on_close_local_mic_notify();
            }
        });
    }

    @DontProguard
    private void on_reconnect_notify(final int success) {
        ZoneLog.d(LOG_TAG, "on_reconnect_notify: success = " + success);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_reconnect_notify(success);
            }
        });
    }

    @DontProguard
    private void on_disconnect_notify() {
        ZoneLog.d(LOG_TAG, "on_disconnect_notify");
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_disconnect_notify();
            }
        });
    }

    @DontProguard
    private void on_state_info(final String info) {
        ZoneLog.d(LOG_TAG, "on_state_info: args = " + info);
        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                mNotify.on_state_info(info);
            }
        });
    }

    @DontProguard
    private void on_connect_notify(final int result, final int identity, final int limit) {
        ZoneLog.d(LOG_TAG, "on_connect_notify: args = " + result + ", " + identity + ", " + limit);

        postRunnableToUiHandler(new Runnable() {
            @Override
            public void run() {
                // A nonzero result leaves the room first; the listener then gets the same result,
                // identity and limit.
                if (result != 0) {
                    leave_room();
                }
                mNotify.on_connect_notify(result, identity, limit);
            }
        });

    }

    @DontProguard
    private void on_pen_event(byte[] pendata) {

        ByteBuffer bb = ByteBuffer.wrap(pendata);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Java evaluates arguments left to right, so the reads follow the send_pen_data layout.
        // The masks make fields unsigned: a byte 0xC8 becomes 200, not -56. Input shorter than 16
        // bytes throws BufferUnderflowException.
        final PenEvent pe = PenEvent.obtain(bb.get() & 0xff, bb.get() & 0xff, bb.get() & 0xff, bb.get() & 0xff, bb.getInt(), bb
                .getShort() & 0xffff, bb.getShort() & 0xffff, bb.getShort() & 0xffff, bb.getShort() & 0xffff);
        // Sent as a CMD_PEN Message directly, not through postRunnableToUiHandler, so the isAlive
        // check there does not apply.
        localHandler.sendMessage(localHandler.obtainMessage(CMD_PEN, pe));

    }

    @DontProguard
    private void on_zone_log(int level, String message) {
        // Compares enum ordinals. LEVEL_WARN is 2, so level 1 is dropped, while levels 2 to 4 are
        // logged as errors.
        if (level >= JniLogLevel.LEVEL_WARN.ordinal()) {
            ZoneLog.e("ZoneLogJni", message);
        }
    }

    /**
     * A null policy is ignored; otherwise the enable flag and mode go to the native side
     * unchanged.
     */
    private void applyAecmPolicy(AudioPolicy.AecmPolicy policy) {
        if (policy != null) {
            ZoneLog.d("dev", "applyAecmPolicy: " + policy);
            fun_188c75f4a0c34b59909a4c4f0960ff36(policy.isEnableAecm(), policy.getAecmMode());
        }
    }

    /**
     * Called only after the recorder opens successfully; a null policy does nothing.
     */
    private void applyAudioPolicy(AudioPolicy policy) {
        if (policy != null) {
            AudioPolicy.AecmPolicy aecmPolicy;
            // Only a status of 1 counts as plugged in; 0 and -1 both select the headset-off
            // policy.
            if (mHeadsetStatus == 1) {
                aecmPolicy = policy.getAecmHeadsetOn();
            } else {
                aecmPolicy = policy.getAecmHeadsetOff();
            }
            applyAecmPolicy(aecmPolicy);
            fun_ec16b08e52fc4321a26dd727247220bf(policy.isEnablePacketCombine() ? 1 : 0);

            // clamp the noise suppression level to 0..6
            int level = policy.getNoiseSuppressionLevel();
            // For example, a policy level of 9 is sent as 6, and a level of -3 is sent as 0.
            if (level < 0) {
                level = 0;
            }
            if (level > 6) {
                level = 6;
            }
            // noise suppression only runs together with AECM
            if (aecmPolicy.isEnableAecm() && policy.isEnableNoiseSuppression()) {
                fun_d8641062ce80400695d2f51adac44dd2(true, level);
            } else {
                // The clamped level is passed even when disabling.
                fun_d8641062ce80400695d2f51adac44dd2(false, level);
            }
        }
    }

    private void checkMainThread() {
        // Threads without a looper get null from myLooper, which also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("should called in main looper");
        }
    }

    /**
     * Never throws. The RuntimeException exists only to capture the current stack trace for the
     * error log.
     */
    private static void assertTrue(boolean value, String tag) {
        if (!value) {
            RuntimeException t = new RuntimeException();
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            ZoneLog.e(LOG_TAG, "assert Failed: [" + tag + "] :" + sw.toString());
        }
    }

    private void postRunnableToUiHandler(Runnable r) {
        if (!isAlive) {
            ZoneLog.w(LOG_TAG, "postRunnableToUiHandler: instance is dead!!!");
        } else {
            localHandler.post(r);
        }

    }

    /**
     * Static, so it works without an instance. It returns a JSON string with brand, model, network
     * type and sys_type.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject ret = new JSONObject();
        try {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            int netType = RtcNetworkType.networkType(RtcUtil.getNetworkClass(context));

            ret.put("brand", brand);
            ret.put("model", model);
            ret.put("net_type", netType);
            ret.put("sys_type", 1);

        } catch (Exception e) {
            ZoneLog.e(LOG_TAG, "getDeviceInfo excpetion: " + e);
        }

        return ret.toString();
    }

    /**
     * Only the ordinals are used, by on_zone_log, so reordering these constants changes which
     * levels get logged.
     */
    enum JniLogLevel {

        /** The Constant LEVEL_DEBUG. */
        LEVEL_DEBUG,

        /** The Constant LEVEL_INFO. */
        LEVEL_INFO,

        /** The Constant LEVEL_WARN. */
        LEVEL_WARN,

        /** The Constant LEVEL_ERROR. */
        LEVEL_ERROR,

        /** The Constant LEVEL_FATAL. */
        LEVEL_FATAL;
    }

}

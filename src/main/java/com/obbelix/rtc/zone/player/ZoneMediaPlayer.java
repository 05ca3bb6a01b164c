/*
 * Wraps a native playback engine in a player API where each participant, keyed by an integer uid,
 * gets its own audio output and VideoPlayer. Calls go setDataSource, then prepareAsync, then start
 * once on_open_notify has reported status 0; reset or release end the cycle and clear the
 * per-session state. The engine reports back through the NativePlayerNotify methods, which
 * ZoneNativePlayer posts to the main thread. Those methods update the duration, the current
 * position and the per-uid play map, then forward each event to whichever listener is set. The
 * play map is rebuilt by on_uid_list and read by the display, size and enable/disable methods, so
 * those methods only act on uids the engine has already reported.
 */
package com.obbelix.rtc.zone.player;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceHolder;

import com.obbelix.rtc.PenEvent;
import com.obbelix.rtc.zone.VideoPlayer;
import com.obbelix.rtc.zone.ZoneLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioTrack;

public class ZoneMediaPlayer implements NativePlayerNotify {

    private static final String TAG = "ZoneMediaPlayer";

    /***************************************************************************
     * INNER INTERFACE
     **************************************************************************/

    public interface OnBufferingUpdateListener {

        /**
         * type and percent are the engine's download type and progress, passed on unchanged by
         * on_download_progress.
         */
        void onBufferingUpdate(ZoneMediaPlayer mp, int type, int percent);

    }

    public interface OnCompletionListener {

        /**
         * Called from on_play_end each time the engine reports the end of playback.
         */
        void onCompletion(ZoneMediaPlayer mp);

    }

    /**
     * Invoked with the engine's status code as what and 0 as extra at every call site in this
     * class; the returned boolean is never read.
     */
    public interface OnErrorListener {

        /**
         * @brief 错误处理
         */
        boolean onError(ZoneMediaPlayer mp, int what, int extra);

    }

    public interface OnPreparedListener {

        /**
         * Called only when the open notification carries status 0, which is also what allows start
         * to run.
         */
        void onPrepared(ZoneMediaPlayer mp);

    }

    public interface OnPlayNotifyListener {

        /**
         * Called after the play map has been rebuilt for these uids, so per-uid calls made from
         * here find their holders.
         */
        void onUidList(int[] uids, int[] flags);

        /**
         * The value returned here is discarded; on_ctrl_notify always hands 0 back to the engine.
         */
        int onCtrlNotify(CtrlEvent[] ctrlEvents);

        int onMessageNotify(MessageEvent[] messageEvents);

        int onPenEventCount(int count);

    }

    public interface OnSeekCompleteListener {

        void onSeekComplete(ZoneMediaPlayer mp);

    }

    public interface OnVideoSizeChangedListener {

        /**
         * uid is the key the VideoPlayer was registered with in on_uid_list, handed back by its
         * size callback.
         */
        void onVideoSizeChanged(ZoneMediaPlayer mp, int uid, int width, int height);

    }

    /***************************************************************************
     * CONSTANT MEMBER
     **************************************************************************/

    public static final int PLAY_FILE_TYPE_META       = 1;
    public static final int PLAY_FILE_TYPE_AV_FRAG    = 2;
    public static final int PLAY_FILE_TYPE_PEN        = 3;

    public static final int MEDIA_TYPE_AUDIO   = 0x01;
    /**
     * Each media type is a separate bit, so flags can be OR-ed; audio plus video gives 0x01 | 0x02
     * = 0x03.
     */
    public static final int MEDIA_TYPE_VIDEO   = 0x02;
    public static final int MEDIA_TYPE_PEN     = 0x04;
    public static final int MEDIA_TYPE_MESSAGE = 0x08;
    public static final int MEDIA_TYPE_CTRL    = 0x10;

    /***************************************************************************
     * PRIVATE DATA MEMBER
     **************************************************************************/

    private volatile ZoneNativePlayer nativePlayer = null;

    // playlist
    private Map<Integer, PlayHolder> playMap = new HashMap<Integer, PlayHolder>();

    /**
     * A non-null path marks a data source as set; setDataSource refuses a second path until
     * clearMembers sets this back to null.
     */
    private String mediaFilePath;

    /**
     * @brief 媒体总长度；
     */
    private int videoDuration;

    /**
     * @brief 当前播放时间戳;
     */
    private volatile int curPosition;

    /**
     * Only stored and returned; nothing in this class passes it to the engine.
     */
    private int mSessionId;

    /**
     * Read lazily through getAudioStreamType by the stream hook that start installs.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Kept from setDataSource so prepareAsync can find the app cache directory.
     */
    private Context context;

    /**
     * Set only by on_open_notify and cleared by clearMembers; start throws while it is false.
     */
    private boolean isOpenOk;


    /***************************************************************************
     * PRIVATE MEMBER FUNCTION
     **************************************************************************/

    private void clearMembers() {
        // Removes the stream hook that start installs, so audio tracks created afterwards no
        // longer ask this player for a stream type.
        WebRtcAudioTrack.clearStreamHook();

        this.curPosition = 0;
        this.mediaFilePath = null;
        // -1 stands for an unknown duration until the engine sends on_duration.
        this.videoDuration = -1;
        // Dropping every holder means per-uid calls only log errors until the next uid list
        // arrives.
        this.playMap.clear();
        this.isOpenOk = false;
    }

    private int getAudioStreamType() {
        // Integer.MIN_VALUE is treated as unset and replaced by STREAM_MUSIC, so the hook always
        // returns a concrete stream type.
        if (mStreamType == Integer.MIN_VALUE) {
            mStreamType = AudioManager.STREAM_MUSIC;
        }

        return mStreamType;
    }
    /***************************************************************************
     * PUBLIC MEMBER FUNCTION
     **************************************************************************/

    public void disablePlayByUid(int uid) {
        PlayHolder holder = playMap.get(uid);
        if (null != holder) {
            // The surface is detached even when the uid is already disabled, so video stops
            // drawing to it either way.
            holder.videoPlayer.setSurfaceHolder(null);

            // The enabled flag keeps open and close calls paired; a second disable only logs an
            // error.
            if (holder.enabled) {
                nativePlayer.close_audio_player(uid);
                nativePlayer.close_video_player(uid);
                holder.enabled = false;
            } else {
                ZoneLog.e(TAG, "disablePlayByUid: already disabled");
            }
        } else {
            ZoneLog.e(TAG, "disablePlayByUid: holder is not exist for: " + uid);
        }
    }

    public void enablePlayByUid(int uid, SurfaceHolder holder) {
        PlayHolder playHolder = playMap.get(uid);
        if(null != playHolder) {
            // The new surface is attached even if the uid was already enabled, so this call can
            // also swap surfaces.
            playHolder.videoPlayer.setSurfaceHolder(holder);

            if (!playHolder.enabled) {
                nativePlayer.open_audio_player(uid);
                // The engine is handed this uid's VideoPlayer, which carries the surface just set
                // above.
                nativePlayer.open_video_player(uid, playHolder.videoPlayer);
                playHolder.enabled = true;
            } else {
                ZoneLog.e(TAG, "enablePlayByUid: already enabled");
            }

        } else {
            ZoneLog.e(TAG, "enablePlayByUid: holder is not exist for: " + uid);
        }
    }

    @Override
    protected void finalize() {
        // Tears down the shared native instance if release was never called on this player.
        if (null != nativePlayer) {
            nativePlayer.destory();
            nativePlayer = null;
        }
    }

    public int getAudioSessionId() {
        return mSessionId;
    }

    public int getCurrentPosition() {
        return curPosition;
    }

    public int getDuration() {
        return videoDuration;
    }

    /**
     * Returns null when there is no native player or when the engine returns no data for the
     * index.
     */
    public PenEvent getPenEvent(int index) {
        PenEvent event = null;
        if (null != nativePlayer) {
            event = nativePlayer.getPenEvent(index);
        }
        return event;
    }

    public int getVideoHeight(int uid) {
        PlayHolder holder = playMap.get(uid);
        if(null != holder) {
            // Returns 0 for a uid that is not in the current play map.
            return holder.videoPlayer.getHeight();
        }

        return 0;
    }

    public int getVideoWidth(int uid) {
        PlayHolder holder = playMap.get(uid);
        if(null != holder) {
            return holder.videoPlayer.getWidth();
        }

        return 0;
    }

    public boolean isPlaying() {
        boolean on = false;
        if (null != nativePlayer) {
            // Reports false until setDataSource has obtained a native player.
            on = nativePlayer.is_play();
        }
        return on;
    }

    @Override
    public int on_ctrl_notify(CtrlEvent[] ctrlEvents) {
        if (null != mOnZoneNotifyListener) {
            // The listener's result is ignored and 0 goes back to the engine, so a listener cannot
            // change how the engine proceeds.
            mOnZoneNotifyListener.onCtrlNotify(ctrlEvents);
        }
        return 0;
    }

    @Override
    public void on_download_progress(final int type, final int progress) {
        if (null != mOnBufferingUpdateListener) {
            mOnBufferingUpdateListener.onBufferingUpdate(ZoneMediaPlayer.this, type, progress);
        }
    }

    @Override
    public void on_duration(int duration) {
        // Only stored; getDuration returns it, and clearMembers resets it to -1.
        videoDuration = duration;
    }

    @Override
    public void on_error(int status) {
        // 底层播发失败后，直接停止播放
        if (null != mOnErrorListener) {
            mOnErrorListener.onError(ZoneMediaPlayer.this, status, 0);
            // The engine is stopped only inside this branch, after the listener has been told, so
            // the listener sees the error first.
            nativePlayer.stop();
        }
    }

    @Override
    public int on_message_notify(MessageEvent[] messageEvents) {
        if (null != mOnZoneNotifyListener) {
            mOnZoneNotifyListener.onMessageNotify(messageEvents);
        }
        return 0;
    }

    @Override
    public void on_open_notify(int status) {
        // Status 0 means the open succeeded; any other value goes to the error listener as what.
        if (status == 0) {
            this.isOpenOk = true;

            if (null != mOnPreparedListener) {
                mOnPreparedListener.onPrepared(ZoneMediaPlayer.this);
            }
        } else {
            this.isOpenOk = false;

            if (null != mOnErrorListener) {
                mOnErrorListener.onError(ZoneMediaPlayer.this, status, 0);
            }
        }
    }

    @Override
    public int on_pen_event_count(int counts) {
        if (null != mOnZoneNotifyListener) {
            mOnZoneNotifyListener.onPenEventCount(counts);
        }
        return 0;
    }

    @Override
    public void on_play_end() {
        if (null != mOnCompletionListener) {
            mOnCompletionListener.onCompletion(ZoneMediaPlayer.this);
        }
    }

    @Override
    public void on_play_ts(int currentTs, boolean isSeek) {
        // The position is updated on every tick; the seek flag only decides whether seek-complete
        // fires as well.
        this.curPosition = currentTs;

        if (isSeek) {
            ZoneLog.d(TAG, String.format("onSeekComplete: ts: %d", currentTs));

            if (null != mOnSeekCompleteListener) {
                mOnSeekCompleteListener.onSeekComplete(ZoneMediaPlayer.this);
            }
        }
    }

    @Override
    public void on_uid_list(int[] uids, int[] medias) {
        String logInfo = "";
        for (int index = 0; index < uids.length; index++) {
            logInfo += uids[index];
            if (index + 1 < uids.length) {
                logInfo += ",";
            }
        }

        // create play list
        playMap.clear();
        // The map is rebuilt from scratch, so holders, surfaces and enabled flags set for an
        // earlier uid list are dropped. The listener below runs after this rebuild, so setDisplay
        // or enablePlayByUid called from inside onUidList find these uids' holders.
        for (int index = 0; index < uids.length; index++) {
            // Each new holder starts enabled, so start opens audio and video for every reported
            // uid unless enablePlayByUid or disablePlayByUid changes it first.
            PlayHolder holder = new PlayHolder();
            // The uid is registered as the notify parameter and comes back boxed as Object, which
            // is why the callback casts it to Integer.
            holder.videoPlayer.setSizeNotify(uids[index], new VideoPlayer.VideoSizeNotify() {
                @Override
                public void onSizeChanged(Object param, int width, int height) {
                    if (null != mOnVideoSizeChangedListener) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(ZoneMediaPlayer.this, (Integer) param, width, height);
                    }
                }
            });
            playMap.put(uids[index], holder);
        }

        if (null != mOnZoneNotifyListener) {
            mOnZoneNotifyListener.onUidList(uids, medias);
        }
    }

    public void pause() throws IllegalStateException {
        if (null == nativePlayer) {
            // Thrown when no native player exists yet, that is before the first setDataSource or
            // after release.
            throw new IllegalStateException("nativePlayer != null");
        }
        nativePlayer.pause();
    }

    public void prepareAsync() throws IllegalStateException {
        // Requires setDataSource first and a player that is not playing.
        if (null == mediaFilePath) {
            throw new IllegalStateException("media file path is not set");
        }
        if (isPlaying()) {
            throw new IllegalStateException("player is playing now");
        }

        // The cache directory is created if absent and its path is passed to the engine with the
        // media path.
        File openCacheDir = context.getCacheDir();
        if (!openCacheDir.exists()) {
            openCacheDir.mkdirs();
        }

        // The returned status covers only starting the open; success is reported later through
        // on_open_notify.
        int status = nativePlayer.open(mediaFilePath,
                openCacheDir.getAbsolutePath());

        // A non-zero status goes straight to the error listener, and isOpenOk stays false, so
        // start keeps throwing.
        if (status != 0) {
            ZoneLog.e(TAG, "prepareAsync error!!!: " + status); // DEBUG
            if (null != mOnErrorListener) {
                mOnErrorListener.onError(this, status, 0);
            }
        }
    }

    public void release() {
        // State is cleared before the listeners are removed, and the engine is destroyed last.
        clearMembers();
        // remove listener
        mOnZoneNotifyListener       = null;
        mOnPreparedListener         = null;
        mOnBufferingUpdateListener  = null;
        mOnCompletionListener       = null;
        mOnSeekCompleteListener     = null;
        mOnErrorListener            = null;
        mOnVideoSizeChangedListener = null;

        // destory
        if (null != nativePlayer) {
            // The field is set to null before destory runs, so other threads reading the volatile
            // field see no player during teardown.
            final ZoneNativePlayer nativePlayer = this.nativePlayer;
            this.nativePlayer = null;
            // destory also clears the singleton, so a later setDataSource gets a new native
            // instance.
            nativePlayer.destory();
        }
    }

    public void reset() {
        if (null != nativePlayer) {
            // Closes the engine session but keeps the native instance and the listeners, so
            // setDataSource can be called again.
            nativePlayer.close();
        }
        clearMembers();
    }

    public void seekTo(int time) {
        // When isPlaying is false, for example after stop or before start, the seek request is
        // dropped.
        if (isPlaying()) {
            nativePlayer.seek(time);
        }
    }

    public void setAudioSessionId(int sessionId) throws IllegalArgumentException,
            IllegalStateException {
        // Only stored; neither declared exception is thrown here.
        mSessionId = sessionId;
    }

    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void setDataSource(Context context, String path) throws IllegalStateException {
        // A path already set must be cleared by reset or release first.
        if (null != mediaFilePath) {
            throw new IllegalStateException("meidaFilePath != null: " + mediaFilePath);
        }

        this.context = context;
        // The first call takes the shared singleton; later calls close its current session before
        // a new path is used.
        if (null == nativePlayer) {
            nativePlayer = ZoneNativePlayer.getInstance(context);
        } else {
            nativePlayer.close();
        }
        // The native instance is shared and holds one callback, so the player that called
        // setDataSource most recently receives every notification.
        nativePlayer.setNotifyCallback(ZoneMediaPlayer.this);
        this.mediaFilePath = path;
    }

    public void setDisplay(int uid, SurfaceHolder holder) {
        PlayHolder playHolder = playMap.get(uid);
        if(null != playHolder) {
            // Only swaps the surface; the audio and video players are neither opened nor closed
            // here.
            playHolder.videoPlayer.setSurfaceHolder(holder);
        } else {
            ZoneLog.e(TAG, "setDisplay: holder is not exist for: " + uid);
        }
    }

    /***************************************************************************
     * LITENER
     **************************************************************************/

    // =========================================================================
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        this.mOnBufferingUpdateListener = l;
    }

    // =========================================================================
    private OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(OnCompletionListener l) {
        this.mOnCompletionListener = l;
    }

    // =========================================================================
    private OnErrorListener mOnErrorListener;

    public void setOnErrorListener(OnErrorListener l) {
        this.mOnErrorListener = l;
    }

    // =========================================================================
    private OnPreparedListener mOnPreparedListener;

    public void setOnPreparedListener(OnPreparedListener l) {
        this.mOnPreparedListener = l;
    }

    // =========================================================================
    private OnPlayNotifyListener mOnZoneNotifyListener;

    public void setOnZoneNotifyListener(OnPlayNotifyListener l) {
        this.mOnZoneNotifyListener = l;
    }

    // =========================================================================
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        this.mOnSeekCompleteListener = l;
    }

    // =========================================================================
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        this.mOnVideoSizeChangedListener = l;
    }

    /***************************************************************************
     * object method
     **************************************************************************/

    public void start() throws IllegalStateException {
        // Requires a successful open and a player that is not already playing.
        if (!isOpenOk) {
            throw new IllegalStateException("not open");
        }

        if (isPlaying()) {
            throw new IllegalStateException("is playing now!");
        }

        // 启动之前先打开所有已启用的音视频播放器
        for (Integer key : playMap.keySet()) {
            PlayHolder holder = playMap.get(key);
            if (holder.enabled) {
                nativePlayer.open_audio_player(key);
                nativePlayer.open_video_player(key, holder.videoPlayer);
            }
        }

        // Installed before play so the audio tracks the engine creates ask getAudioStreamType for
        // their stream type; clearMembers removes the hook again.
        WebRtcAudioTrack.setStreamHook(new WebRtcAudioTrack.StreamHook() {

            @Override
            public int getStreamType() {
                return getAudioStreamType();
            }
        });

        nativePlayer.play();
    }

    public void stop() throws IllegalStateException {
        // Does nothing when no native player exists, unlike pause, which throws.
        if (null != nativePlayer) {
            nativePlayer.stop();
        }
    }

    // =========================================================================

    private class PlayHolder {

        /**
         * Starts true so every uid plays by default; enablePlayByUid and disablePlayByUid flip it
         * together with the open and close calls.
         */
        public boolean enabled = true;

        public VideoPlayer videoPlayer;

        PlayHolder() {
            videoPlayer = new VideoPlayer();
        }

    }

}

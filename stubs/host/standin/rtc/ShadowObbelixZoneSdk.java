/*
 * Stand-in for the RTC SDK's native library (x264, Voe and ClassRoom cannot be loaded here): a
 * Robolectric shadow supplying the native methods ObbelixZoneSdk declares. Robolectric instruments
 * com.obbelix.rtc (src/test/resources/robolectric.properties), so System.loadLibrary does nothing
 * and these methods take the natives' place. Joining, messages, pen data and video go to the
 * classroom stand-in (Classroom); every other native succeeds as a no-op (returns 0).
 */
package standin.rtc;

import android.content.Context;

import com.obbelix.rtc.zone.ObbelixZoneSdk;
import com.obbelix.rtc.zone.VideoPlayer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ObbelixZoneSdk.class, isInAndroidSdk = false)
public class ShadowObbelixZoneSdk {

    @RealObject
    private ObbelixZoneSdk sdk;

    /** attach context */
    @Implementation
    protected int fun_30eab24f4b00429e8cd7140da27da4d4(Context context) {
        return 0;
    }

    /** enter room */
    @Implementation
    protected int fun_d15564ff006a44fb91ef32e2f13e8626(JSONObject params, byte[] payload, String logPath) {
        return Classroom.enter(sdk, params, payload);
    }

    /** leave room */
    @Implementation
    protected int fun_8bec990f94ea4265b11ff9e3ac88b4a2() {
        Classroom room = Classroom.of(sdk);
        if (room != null) {
            room.leave();
        }
        return 0;
    }

    /** send message */
    @Implementation
    protected int fun_c9dce861b83e44069180e5206e6f0946(int rid, int priv, byte[] msg) {
        Classroom room = Classroom.of(sdk);
        if (room == null) {
            return -1;
        }
        room.message(rid, priv, msg);
        return 0;
    }

    /** send pen data */
    @Implementation
    protected int fun_93165a88b0f441b68d20bc839169579d(byte[] data) {
        Classroom room = Classroom.of(sdk);
        if (room == null) {
            return -1;
        }
        room.pen(data);
        return 0;
    }

    /** start video player */
    @Implementation
    protected int fun_9ffcd4cdd988491f901029ac9770996e(int uid, VideoPlayer player) {
        Classroom room = Classroom.of(sdk);
        return room == null ? -1 : room.play(uid, player);
    }

    /** stop video player */
    @Implementation
    protected int fun_557ec8a5a99c428cbdd46a5d0624c097(int uid) {
        Classroom room = Classroom.of(sdk);
        if (room != null) {
            room.stopPlay(uid);
        }
        return 0;
    }

    /** start video publish */
    @Implementation
    protected int fun_bbbe4fcea0484c08b3de018e9440a525(int width, int height) {
        Classroom room = Classroom.of(sdk);
        if (room == null) {
            return -1;
        }
        room.startPublish();
        return 0;
    }

    /** end video publish */
    @Implementation
    protected void fun_3f95d40434d147e892d3f2a4b4f4132a() {
        Classroom room = Classroom.of(sdk);
        if (room != null) {
            room.endPublish();
        }
    }

    /** send one encoded video frame (called on the encoder's thread) */
    @Implementation
    protected int fun_04364e316b264e92b0ba6cd4ae42a015(int frameType, byte[] buffer, int offset, int length) {
        Classroom room = Classroom.of(sdk);
        if (room != null) {
            // Only the frame's length is counted; the buffer's bytes go nowhere, where the native
            // library sends the frame to the video server.
            room.videoFrame(length);
        }
        return 0;
    }

    /**
     * A fresh start: no room, and no SDK instance left over for the next getZoneSdk. Robolectric
     * keeps the app's classes (and so the SDK singleton, bound to the last application) between
     * tests, so each test that starts a class calls this first.
     */
    public static void reset() {
        ObbelixZoneSdk live = ReflectionHelpers.getStaticField(ObbelixZoneSdk.class, "sInstance");
        if (live != null) {
            live.stopVideoEncoder();
            ReflectionHelpers.setStaticField(ObbelixZoneSdk.class, "sInstance", null);
        }
        Classroom.reset();
    }
}

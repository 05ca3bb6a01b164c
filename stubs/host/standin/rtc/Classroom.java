/*
 * Stand-in for the classroom media server (the RTC audio, video and message servers of a live class,
 * which cannot be had here), as the RTC SDK's native library would talk to it. Joining checks the
 * room token the backend stand-in issued with connectClassRoom and then succeeds through the SDK's
 * own upcalls: connected, video channel up, the teacher in the room and the teacher's video playing;
 * publishing answers with on_vch_publish_notify. What the app sends (messages, pen data, encoded
 * video frames) is recorded. A test or a run plays the teacher: its messages (RtcMsg JSON) arrive
 * through on_message, its pen strokes through on_pen_event.
 */
package standin.rtc;

import com.obbelix.rtc.zone.ObbelixZoneSdk;
import com.obbelix.rtc.zone.VideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Classroom {

    /** The teacher's video as the stand-in sends it. */
    public static final int VIDEO_WIDTH = 160;
    public static final int VIDEO_HEIGHT = 120;

    /** A message the app sent: to a user id (0 for the whole room), private or not, its text. */
    public record Sent(int to, int priv, String text) {
        /** The MsgType of a JSON message, or -1. */
        public int msgType() {
            try {
                return new JSONObject(text).optInt("MsgType", -1);
            } catch (JSONException e) {
                return -1;
            }
        }
    }

    /** A pen packet the app sent, decoded from the SDK's 20-byte little-endian layout. */
    public record Pen(int cmd, int paperSn, int pressure, int reserve, int srcId, int x1, int y1, int x2, int y2) {
    }

    private static Classroom last;

    private final ObbelixZoneSdk sdk;
    public final String courseId;
    public final int roomId;
    public final int uid;
    public final int teacherId;
    public final String teacherName;
    /** The servers the app was told to use (audio/video ip and port). */
    public final JSONObject servers;
    private final List<Sent> sent = new ArrayList<>();
    private final List<Pen> pens = new ArrayList<>();
    private final Set<Integer> playing = new LinkedHashSet<>();
    private int videoFrames;
    private long videoBytes;
    private boolean publishing;
    private boolean teacherIn = true;
    private boolean left;

    private Classroom(ObbelixZoneSdk sdk, JSONObject token, JSONObject servers) {
        this.sdk = sdk;
        this.courseId = token.optString("course_id");
        this.roomId = token.optInt("rid");
        this.uid = token.optInt("uid");
        this.teacherId = token.optInt("tid");
        this.teacherName = token.optString("teacher");
        this.servers = servers;
    }

    /** The room the app joined last (it may have left it since), or null. */
    public static Classroom last() {
        return last;
    }

    static void reset() {
        last = null;
    }

    // ---- the server side of the SDK's native calls ----

    /**
     * enter_room: params are the media servers' JSON with uid and rid added, payload the decoded
     * token: the JSON {course_id, rid, uid, tid, teacher, expires (epoch seconds)} that the backend
     * stand-in's connectClassRoom puts Base64-encoded into rtc_info. A token that is not for this
     * user and room, or has expired, is refused.
     */
    static int enter(ObbelixZoneSdk sdk, JSONObject params, byte[] payload) {
        JSONObject token;
        try {
            token = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            upcall(sdk, "on_connect_notify", 1, 0, 0);
            return -1;
        }
        boolean valid = token.optInt("uid", -1) == params.optInt("uid")
                && token.optInt("rid", -1) == params.optInt("rid")
                && token.optLong("expires") > System.currentTimeMillis() / 1000
                && !params.optString("video_server_ip").isEmpty();
        if (!valid) {
            upcall(sdk, "on_connect_notify", 1, 0, 0);
            return -1;
        }
        Classroom room = new Classroom(sdk, token, params);
        last = room;
        upcall(sdk, "on_connect_notify", 0, 0, 0);
        upcall(sdk, "on_vch_connect_notify", 0);
        // The teacher is already in the room and publishing.
        room.teacherJoins();
        return 0;
    }

    static Classroom of(ObbelixZoneSdk sdk) {
        return last != null && last.sdk == sdk && !last.left ? last : null;
    }

    void leave() {
        left = true;
        publishing = false;
        playing.clear();
    }

    void message(int to, int priv, byte[] body) {
        sent.add(new Sent(to, priv, new String(body, StandardCharsets.UTF_8)));
    }

    void pen(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        pens.add(new Pen(bb.get() & 0xff, bb.get() & 0xff, bb.get() & 0xff, bb.get() & 0xff, bb.getInt(),
                bb.getShort() & 0xffff, bb.getShort() & 0xffff, bb.getShort() & 0xffff, bb.getShort() & 0xffff));
    }

    void startPublish() {
        publishing = true;
        upcall(sdk, "on_vch_publish_notify", 0);
    }

    void endPublish() {
        publishing = false;
    }

    /** An encoded frame of the app's video (from the encoder's thread). */
    synchronized void videoFrame(int length) {
        videoFrames++;
        videoBytes += length;
    }

    /** Starts sending uid's video to the player, if uid publishes. */
    int play(int uid, VideoPlayer player) {
        if (uid != teacherId || !teacherIn) {
            return -1;
        }
        playing.add(uid);
        // No video frame ever reaches the player: it is opened and told the size, while a live
        // stream would go on to deliver the teacher's frames.
        player.open();
        player.onSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT);
        upcall(sdk, "on_vch_video_size", uid, VIDEO_WIDTH, VIDEO_HEIGHT);
        return 0;
    }

    void stopPlay(int uid) {
        playing.remove(uid);
    }

    // ---- what a test or a run reads ----

    public boolean hasLeft() {
        return left;
    }

    public boolean isPublishing() {
        return publishing;
    }

    /** The users whose video the app is playing. */
    public Set<Integer> playing() {
        return Collections.unmodifiableSet(playing);
    }

    public List<Sent> sent() {
        return Collections.unmodifiableList(sent);
    }

    /** The messages of one MsgType the app sent, oldest first. */
    public List<Sent> sent(int msgType) {
        List<Sent> result = new ArrayList<>();
        for (Sent s : sent) {
            if (s.msgType() == msgType) {
                result.add(s);
            }
        }
        return result;
    }

    public List<Pen> pens() {
        return Collections.unmodifiableList(pens);
    }

    public synchronized int videoFrames() {
        return videoFrames;
    }

    public synchronized long videoBytes() {
        return videoBytes;
    }

    // ---- the teacher, played by a test or a run ----

    /** A message from the teacher to the room (RtcMsg JSON, e.g. {"MsgType":102,"idx":3}). */
    public void teacherSays(String json) {
        upcall(sdk, "on_message", teacherId, 0, 0, json.getBytes(StandardCharsets.UTF_8));
    }

    /** One pen segment of the teacher, in the 6900x4800 page space, as the SDK receives it. */
    public void teacherPen(int cmd, int paperSn, int pressure, int reserve, int x1, int y1, int x2, int y2) {
        ByteBuffer bb = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) cmd).put((byte) paperSn).put((byte) pressure).put((byte) reserve).putInt(teacherId)
                .putShort((short) x1).putShort((short) y1).putShort((short) x2).putShort((short) y2);
        upcall(sdk, "on_pen_event", bb.array());
    }

    /** The teacher enters the room and starts publishing video. */
    public void teacherJoins() {
        teacherIn = true;
        upcall(sdk, "on_add_user", teacherId, 1, teacherName.getBytes(StandardCharsets.UTF_8));
        upcall(sdk, "on_vch_start_play", teacherId);
    }

    /** The teacher's client leaves the room. */
    public void teacherLeaves() {
        teacherIn = false;
        playing.remove(teacherId);
        upcall(sdk, "on_vch_stop_play", teacherId);
        upcall(sdk, "on_del_user", teacherId);
    }

    /** The server puts the student out of the room. */
    public void kickOut() {
        upcall(sdk, "on_kickout_notify", uid);
    }

    /** The connection to the servers is lost. */
    public void disconnect() {
        upcall(sdk, "on_disconnect_notify");
    }

    /** Calls one of the SDK's upcalls as its native library does (each posts to the main looper). */
    private static void upcall(ObbelixZoneSdk sdk, String name, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            params[i] = a instanceof Integer ? ClassParameter.from(int.class, a) : ClassParameter.from(byte[].class, a);
        }
        ReflectionHelpers.callInstanceMethod(sdk, name, params);
    }
}

/*
 * Drives the replay screen end to end against a backend started fresh for each test, then checks
 * PlaybackController and NoteView on their own. The UI tests log in, pick a lesson from the
 * finished tab and wait with until, which alternates idling the main looper with sleeping real
 * time. That keeps the player's timer and drawing thread in step with app time. Progress is read
 * back through reflection: the pen layer's private canvas gives a count of coloured lines, and the
 * controller's media player gives the playback start. The last two tests write small lesson zips
 * into the cache and feed them to the controller, collecting its page, pen and seek callbacks.
 */
package com.obbelix.student;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.courseplay.CourseCache;
import com.obbelix.courseplay.entity.CoursePageNote;
import com.obbelix.courseplay.view.NoteView;
import com.obbelix.courseplayback.entities.CoursePackage;
import com.obbelix.courseplayback.parser.PlaybackController;
import com.obbelix.rtc.PenEvent;
import com.obbelix.student_lib.config.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replaying a finished lesson from the finished tab: its recording (pages and pen strokes in time
 * with the audio), the related lessons beside the player, and the grid of all finished lessons.
 * Each recording of the stand-in server lasts 12 s: its pages turn at 0, 4 and 8 s; a teacher's red
 * line is drawn on page 0 at 1-2.4 s, a student's blue one on page 1 at 5-6.4 s and a teacher's red
 * one on page 2 at 9-10.4 s, 8 segments each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ReplayTest {

    /** The player's clock: a poll a second, each counting one more whole second. */
    private static final long TICK_MS = 1000;

    /**
     * Reassigned for each test; allLessonsGridKeepsItsLessonsWhenTheNextPageFails stops it
     * mid-test, so stopServer may then be called on a server that is already stopped.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Must run before openReplay, because every UI test logs in through it first.
        server = BackendServer.start();
        // each test is a new start of the app: no statics kept from the last one (its server URL,
        // cache folders)
        Steps.clearStatic(ApiConfig.class, "serverUrlCache");
        // These static paths are cleared so that this run sets them again; recording() looks for
        // downloads under this run's cache dir's parent.
        Steps.clearStatic(CourseCache.class, "cacheRoot");
        Steps.clearStatic(CourseCache.class, "playbackDir");
        Steps.clearStatic(CourseCache.class, "wareDir");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The latest lesson replays: pages and strokes at the recording's times, pause, a seek and a drag. */
    @Test
    public void replayTurnsPagesAndDrawsStrokesInSync() {
        // Position 0 is the latest lesson, c0901; the test waits for its recording file to exist
        // before checking playback.
        Activity main = openReplay(0);
        assertTrue(until(5000, () -> recording(main, "c0901").exists()));
        // A total of 00:12 shows that the 12 s recording has been loaded and its length read.
        assertTrue(until(3000, () -> "00:12".equals(text(main, R.id.view_total_time))));
        // Taken as now minus the audio position, so the elapsed-time checks below measure from the
        // audio's zero even if playback started a few ticks earlier.
        long start = playbackStart(main);
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_courseware);
        assertEquals(0, pages.getCurrentItem());

        // the player counts whole seconds, one a second, and its first count may come at once:
        // each page and stroke shows up to one tick before its time, never sooner
        assertTrue(until(4000, () -> lines(main, R.id.view_teacher_note, Color.RED) == 8));
        // Example: the teacher's line ends at 2.4 s, so all 8 segments may be seen from 1.4 s of
        // playback at the earliest; less elapsed time would mean strokes running ahead of the
        // audio.
        assertTrue(SystemClock.uptimeMillis() - start >= 2400 - TICK_MS);
        assertEquals(0, pages.getCurrentItem());
        assertTrue(until(4000, () -> pages.getCurrentItem() == 1));
        assertTrue(SystemClock.uptimeMillis() - start >= 4000 - TICK_MS);
        // Page 1 starts at 4 s but its student stroke starts at 5 s, so the blue count must still
        // be 0 here.
        assertEquals(0, lines(main, R.id.view_student_note, Color.BLUE));
        assertTrue(until(4000, () -> lines(main, R.id.view_student_note, Color.BLUE) == 8));
        assertTrue(SystemClock.uptimeMillis() - start >= 6400 - TICK_MS);
        // The red history keeps page 0's 8 lines after the page turn; lines counts everything
        // drawn on that canvas.
        assertEquals(8, lines(main, R.id.view_teacher_note, Color.RED));

        // dragging 5 s back over the page lands on page 0 and draws its stroke again
        drag(main, R.id.view_custom_event, 0.9f, 0.9f - 5 / 12f);
        assertTrue(until(2000, () -> pages.getCurrentItem() == 0));
        assertTrue(until(4000, () -> lines(main, R.id.view_teacher_note, Color.RED) == 16));

        // pause: the clock stops
        tap(main, R.id.ctr_play, 0.5f);
        ImageView playButton = (ImageView) main.findViewById(R.id.ctr_play);
        // The button now shows icon_play, meaning the player is paused.
        assertEquals(R.mipmap.icon_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        String paused = text(main, R.id.view_current_time);
        // Two seconds of app time with the looper running must leave the current time text
        // unchanged.
        play(2000);
        assertEquals(paused, text(main, R.id.view_current_time));

        // the seek bar to 9 s lands on page 2; playing on draws its stroke
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.ctr_bottom_seekbar_above);
        // Page 2 begins at 8 s, so a tap at 9 s falls on it.
        tap(main, R.id.ctr_bottom_seekbar_above, fractionOf(seekBar, 9));
        assertTrue(until(2000, () -> pages.getCurrentItem() == 2));
        // This tap resumes playback after the earlier pause; the stroke at 9-10.4 s adds 8 more
        // red lines, 24 in all.
        tap(main, R.id.ctr_play, 0.5f);
        assertTrue(until(4000, () -> lines(main, R.id.view_teacher_note, Color.RED) == 24));
    }

    /** Back from the replay, the finished tab lists each lesson once. */
    @Test
    public void backFromTheReplayListsEachFinishedLessonOnce() {
        Activity main = openReplay(0);
        // Pressing back leaves the replay. The tab must then hold the same 6 lessons the grid
        // shows, not a second copy appended on return.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(1000);
        assertEquals(6, EvaluationTest.finishedTab(main).getAdapter().getItemCount());
    }

    /** A finished lesson whose recording the server does not have says that the download failed. */
    @Test
    public void missingRecordingSaysTheDownloadFailed() {
        // Position 3 is lesson c0904, whose recording fetch fails.
        Activity main = openReplay(3);
        assertTrue(until(5000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("下载课程文件失败", ShadowToast.getTextOfLatestToast());
        // No file is left at the recording path, and the loading view is gone after the failure.
        assertTrue(!recording(main, "c0904").exists());
        assertEquals(View.GONE, main.findViewById(R.id.view_loading).getVisibility());
    }

    /** Beside the player, the student's other finished lessons; picking one replays it. */
    @Test
    public void relatedLessonReplaysWhenPicked() {
        Activity main = openReplay(0);
        // Waiting for the first lesson's 8 red lines ensures its playback is under way before
        // switching.
        assertTrue(until(5000, () -> lines(main, R.id.view_teacher_note, Color.RED) == 8));
        RecyclerView related = list(main, R.id.view_course_list);
        // Five related lessons: the six finished ones less the one playing.
        assertEquals(5, related.getAdapter().getItemCount());

        // Related item 0 is c0902, English lesson 1; the header changes as soon as the item is
        // picked.
        EvaluationTest.select(related, 0);
        assertEquals("视频回放 | English", text(main, R.id.view_subject));
        assertEquals("第1课", text(main, R.id.view_course_schedule));
        assertTrue(until(5000, () -> recording(main, "c0902").exists()));
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_courseware);
        assertEquals(0, pages.getCurrentItem());
        // 16, not 8: the layer still holds c0901's 8 red lines, and the new lesson adds its own 8.
        assertTrue(until(5000, () -> lines(main, R.id.view_teacher_note, Color.RED) == 16));
    }

    /** All finished lessons: a 5-column grid; the picked lesson comes back in the player. */
    @Test
    public void allLessonsGridReturnsWithThePickedLesson() {
        Activity main = openAllLessons();
        RecyclerView grid = list(main, R.id.view_all_course_list);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(6, grid.getAdapter().getItemCount());
        // reduce keeps the last matching request, so any earlier courseFinished calls from the
        // finished tab are ignored; the grid asks for 20 per page.
        assertEquals("20", server.received().stream().filter(r -> r.path().endsWith("/courseFinished"))
                .reduce((a, b) -> b).get().params().get("limit"));

        // Grid item 2 is c0903, Math lesson 2; picking it brings the player view back.
        EvaluationTest.select(grid, 2);
        assertTrue(main.findViewById(R.id.view_course_play_view).isShown());
        assertEquals("视频回放 | Math", text(main, R.id.view_subject));
        assertEquals("第2课", text(main, R.id.view_course_schedule));
        assertTrue(until(5000, () -> recording(main, "c0903").exists()));
        // Only checked to be above 0, because the layer may already hold lines from c0901.
        assertTrue(until(5000, () -> lines(main, R.id.view_teacher_note, Color.RED) > 0));
    }

    /** A later page of the grid that fails to load leaves the lessons already shown. */
    @Test
    public void allLessonsGridKeepsItsLessonsWhenTheNextPageFails() {
        Activity main = openAllLessons();
        RecyclerView grid = list(main, R.id.view_all_course_list);
        assertEquals(6, grid.getAdapter().getItemCount());

        // no network: pulling up for the next page fails
        server.stop();
        pullUp(main, R.id.view_all_course_list);
        assertTrue(until(3000, () -> ShadowToast.getLatestToast() != null));
        // The extra time lets any adapter update after the failure run. Both the adapter and the
        // laid-out children must still number 6.
        Host.run(500);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(6, grid.getChildCount());
    }

    /** A pen layer given a stroke before its first layout draws it once laid out, with the next. */
    @Test
    public void penLayerDrawsStrokesGivenBeforeItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layer has no parent and no size yet when it is given its note.
        NoteView layer = new NoteView(activity);
        layer.setId(R.id.view_teacher_note);
        CoursePageNote note = new CoursePageNote(1);
        note.pushPenEvent(PenEvent.obtain(34, 1, 64, 1, 0, 10, 10, 50, 50));
        // The first stroke arrives before layout, so it must be kept until the view has a size.
        layer.setPageNote(note);
        play(500);

        // Attaching the layer lays it out; a second event is then pushed onto the same note.
        activity.setContentView(layer);
        Host.run(500);
        note.pushPenEvent(PenEvent.obtain(34, 1, 64, 1, 0, 50, 50, 90, 90));
        layer.setPageNote(note);
        // Two red lines: the stroke given before layout and the one pushed after it.
        assertTrue(until(2000, () -> lines(activity, R.id.view_teacher_note, Color.RED) == 2));
    }

    /**
     * The player's timeline: the first page turn counts, a type-13 message turns the page, a page
     * turn with a malformed field is left out, a pen event on a whole second is drawn once, play
     * after pause goes on where it was (not back to the last seek), and a replay after the end
     * draws again.
     */
    @Test
    public void timelineTurnsEachPageOnceAndSendsEachPenEventOnce() throws Exception {
        // Each order line is a time in ms, a number and JSON. The page turn at 2000 ms has an
        // empty ppt_count and must be skipped. The type-13 message at 3000 ms turns to page 6. The
        // pen points lie on pages 5 and 6 at 0 to 4500 ms.
        File zip = lesson("timeline", "0 1 {\"MsgType\":2,\"CurIndex\":5,\"URL\":\"a\"}\n"
                + "2000 1 {\"MsgType\":2,\"CurIndex\":6,\"ppt_count\":\"\"}\n"
                + "3000 1 {\"MsgType\":13,\"CurIndex\":6,\"url\":\"b\"}\n",
                new int[][]{{5, 0}, {5, 1000}, {5, 2000}, {6, 4000}, {6, 4500}});
        // The key must match the one passed to CoursePackage.load, so that the media player
        // reports an 8000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("recorded:lesson"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        PlaybackController player = new PlaybackController(RuntimeEnvironment.getApplication());
        List<Integer> pages = new ArrayList<>();
        List<Long> pens = new ArrayList<>();
        List<Integer> seeks = new ArrayList<>();
        player.addPageListener(pages::add);
        player.addPenEventListener(event -> pens.add(event.time));
        player.addSeekListener((second, endSeek) -> seeks.add(second));
        // Starts playback as soon as preparing ends; prepare() begins preparing.
        player.addPreparedListener(PlaybackController::start);
        player.setCourse(CoursePackage.load(zip.getPath(), "recorded:lesson"));
        player.prepare();

        // Six seconds covers both page turns and all five pen points, the last at 4500 ms. The
        // whole-second points at 0, 1000 and 2000 ms are where a double delivery would show.
        play(6000);
        assertEquals(List.of(5, 6), pages);
        assertEquals(List.of(0L, 1000L, 2000L, 4000L, 4500L), pens);

        // The seek is followed by pause and start. The seek listener must not fire again, because
        // start after pause resumes where playback was.
        player.seekTo(2, 8);
        play(1500);
        player.pause();
        int seeksBefore = seeks.size();
        player.start();
        play(500);
        assertEquals(seeksBefore, seeks.size());

        // played to the end and started again, it draws from the start again
        play(6000);
        // By now playback is past the 8000 ms end. After pens is cleared, start must deliver page
        // 5's three points again within 2.5 s.
        pens.clear();
        player.start();
        play(2500);
        assertEquals(List.of(0L, 1000L, 2000L), pens);
        player.release();
    }

    /** A one-page lesson played to the end and started again shows its page again. */
    @Test
    public void replayAfterTheEndShowsThePageAgain() throws Exception {
        // One page turn at 0 and one pen point at 1000 ms, on a 4000 ms recording.
        File zip = lesson("onepage", "0 1 {\"MsgType\":2,\"CurIndex\":5,\"URL\":\"a\"}\n",
                new int[][]{{5, 1000}});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("recorded:onepage"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        PlaybackController player = new PlaybackController(RuntimeEnvironment.getApplication());
        List<Integer> pages = new ArrayList<>();
        player.addPageListener(pages::add);
        player.addPreparedListener(PlaybackController::start);
        player.setCourse(CoursePackage.load(zip.getPath(), "recorded:onepage"));
        player.prepare();

        play(5000);
        // After the end the page listener has also received 0, following 5.
        assertEquals(List.of(5, 0), pages);
        player.start();
        play(2000);
        // Starting after the end must turn to page 5 again.
        assertEquals(List.of(5, 0, 5), pages);
        player.release();
    }

    // ---- helpers ----

    /** A lesson package in the cache: its order lines and a pen point per {page, time in ms}. */
    private static File lesson(String name, String order, int[][] points) throws IOException {
        // Written into the app's cache dir and named after the lesson; a second call with the same
        // name overwrites it.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".zip");
        // Each point is one 20-byte little-endian record: four single bytes, an int, four shorts
        // and an int. The second byte is the page and the last int is the time, so {6, 4500} gives
        // page byte 6 and time 4500. The other values are the same in every record.
        ByteBuffer pen = ByteBuffer.allocate(points.length * 20).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] record : points) {
            pen.put((byte) 34).put((byte) record[0]).put((byte) 84).put((byte) 1).putInt(1)
                    .putShort((short) 100).putShort((short) 100).putShort((short) 200).putShort((short) 200)
                    .putInt(record[1]);
        }
        // Closing the stream writes the zip's central directory; CoursePackage.load reads the
        // finished file only after this block.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lesson.order"));
            out.write(order.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("lesson.pen"));
            out.write(pen.array());
        }
        return zip;
    }

    /** Logs in as the first student, opens the finished tab and replays the lesson at position. */
    private static Activity openReplay(int position) {
        Activity main = Steps.login("13800000001", "123456");
        // Selecting the item and then clicking iv_play starts the replay; the 100 ms lets the
        // click's work run.
        EvaluationTest.select(EvaluationTest.finishedTab(main), position);
        main.findViewById(R.id.iv_play).performClick();
        Host.run(100);
        return main;
    }

    /** Replays the latest lesson and opens the grid of all finished lessons from beside it. */
    private static Activity openAllLessons() {
        Activity main = openReplay(0);
        assertTrue(until(3000, () -> main.findViewById(R.id.view_show_all).isShown()));
        main.findViewById(R.id.view_show_all).performClick();
        Host.run(1000);
        return main;
    }

    private static RecyclerView list(Activity activity, int id) {
        // The ids name pull-to-refresh wrappers; the adapter and children belong to the
        // RecyclerView inside them.
        return ((PullToRefreshRecyclerView) activity.findViewById(id)).getRefreshableView();
    }

    /** Where the app keeps a lesson's downloaded recording. */
    private static File recording(Activity activity, String courseId) {
        // The parent of the cache dir is the app's data folder, and the download is expected at
        // course_cache/course_playback/<id>/note.zip below it.
        return new File(activity.getCacheDir().getParentFile(),
                "course_cache/course_playback/" + courseId + "/note.zip");
    }

    /** Plays for the given app time, with real time for the player's timer and the drawing thread. */
    private static void play(long millis) {
        // Each 50 ms step idles the main looper and sleeps for the same real time. For example,
        // play(6000) runs 120 steps; a duration that is not a multiple of 50 rounds up.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Plays until the condition holds (true) or the app time has passed (false). */
    private static boolean until(long millis, BooleanSupplier condition) {
        // Checks before each 250 ms of play and once more at the end. For example, until(5000)
        // checks 21 times, plays up to 5250 ms and then checks a last time; until(0) still plays
        // 250 ms.
        for (long t = 0; t <= millis; t += 250) {
            if (condition.getAsBoolean()) {
                return true;
            }
            play(250);
        }
        return condition.getAsBoolean();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Where on the seek bar (as a fraction of its width) the given second lies. */
    private static float fractionOf(SeekBar bar, int second) {
        // The track is the width less padding. Example: width 1000, 16 padding each side and max
        // 12 give a track of 968; second 9 gives (16 + 726) / 1000 = 0.742.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return (bar.getPaddingLeft() + track * second / (float) bar.getMax()) / bar.getWidth();
    }

    /** A finger down and up on the view, at the fraction of its width, half way down. */
    private static void tap(Activity activity, int id, float fx) {
        float[] at = point(activity, id, fx);
        // Dispatched through the activity, so the event reaches the view hierarchy in window
        // coordinates.
        touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(activity, MotionEvent.ACTION_UP, at[0], at[1]);
        Host.run(100);
    }

    /** A finger drawn across the view, half way down, between two fractions of its width. */
    private static void drag(Activity activity, int id, float fromX, float toX) {
        float[] from = point(activity, id, fromX);
        float[] to = point(activity, id, toX);
        touch(activity, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Four moves at quarter steps, so the view sees a continuous drag rather than a jump.
        for (int i = 1; i <= 4; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4, from[1]);
        }
        touch(activity, MotionEvent.ACTION_UP, to[0], to[1]);
        Host.run(100);
    }

    /** A finger drawn up the view from near its bottom, past the pull distance. */
    private static void pullUp(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        // Starts at 90% of the height and makes eight moves of 8% each, ending at 26%: 64% of the
        // height in all.
        touch(activity, MotionEvent.ACTION_DOWN, x, location[1] + view.getHeight() * 0.9f);
        for (int i = 1; i <= 8; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x, location[1] + view.getHeight() * (0.9f - i * 0.08f));
        }
        touch(activity, MotionEvent.ACTION_UP, x, location[1] + view.getHeight() * 0.26f);
    }

    private static float[] point(Activity activity, int id, float fx) {
        View view = activity.findViewById(id);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates: left edge plus the fraction of the width, vertical centre.
        return new float[]{location[0] + view.getWidth() * fx, location[1] + view.getHeight() / 2f};
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** How many lines of the colour a pen layer has drawn so far. */
    private static int lines(Activity activity, int layerId, int color) {
        // Reads the layer's private canvas field and walks the recorded lines. Only paints of
        // exactly this colour count, and the history only grows.
        ShadowCanvas canvas = shadowOf((Canvas) field(activity.findViewById(layerId), "canvas"));
        int count = 0;
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            if (canvas.getDrawnLine(i).paint.getColor() == color) {
                count++;
            }
        }
        return count;
    }

    /** The app time at which the replay's audio started: now, less where its player is. */
    private static long playbackStart(Activity activity) {
        // The play view's parser field holds the controller, and that controller's mediaPlayer
        // field holds the audio player.
        Object controller = field(activity.findViewById(R.id.view_course_play_view), "parser");
        return SystemClock.uptimeMillis() - ((MediaPlayer) field(controller, "mediaPlayer")).getCurrentPosition();
    }

    /** A private field of the app's object. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class; a field declared in a
            // superclass is not found and fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wrapping the error as an AssertionError fails the test with the reflective cause
            // attached.
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}

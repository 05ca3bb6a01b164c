/*
 * Robolectric tests cover the pen check and the course guide against one BackendServer shared by
 * the whole class, with StandInPen's state reset before each test. Before each test the
 * LoginManager singleton is cleared by reflection, and Bluetooth is switched on with its
 * permissions granted. Tests reach the pen check either by a direct intent or through a lesson's
 * start button after logging in. They drive it with clicks and Host.run waits, then read the
 * outcome from on-screen texts, the pen's versions and connection, the saved device address and
 * the server's request paths. Because the server's log spans all tests, request checks count from
 * an index taken just before the step under test.
 */
package com.obbelix.student;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student.activity.CourseGuideActivity;
import com.obbelix.student.activity.PenDetectActivity;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student.bean.StartClassEvent;
import com.obbelix.student_lib.login.LoginManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.renrador.pen.StandInPen;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenCheckTest {
    private static BackendServer server;

    /** Records the class-start events the pen check posts. */
    public static class StartClassRecorder {
        final List<String> uris = new ArrayList<>();

        @Subscribe
        public void onEvent(StartClassEvent event) {
            uris.add(event.fgUri);
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendServer.start();
    }

    /**
     * The phone has Bluetooth on and the app may use it; a new pen is switched on nearby. Each test
     * is a new app process, so the login singleton starts empty.
     */
    @Before
    public void phoneWithPen() throws ReflectiveOperationException {
        // Nulls the private static field instance so the next LoginManager use builds a new one;
        // getDeclaredField throws if the field is missing.
        Field login = LoginManager.class.getDeclaredField("instance");
        login.setAccessible(true);
        login.set(null, null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears StandInPen's static state so reach, versions and connection from an earlier test
        // do not carry over.
        StandInPen.reset();
    }

    /** Job 1: the check finds the pen, connects, updates its firmware, remembers it; the next check connects at once. */
    @Test
    public void penCheckConnectsUpdatesFirmwareAndRemembersThePen() {
        StudentMainActivity main = loginToMain();
        Activity check = openPenCheckFromLesson(main);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_start_check)));

        // The request count before the tap marks where this check's requests begin in the shared
        // log.
        int requests = server.received().size();
        check.findViewById(R.id.tv_guide_first).performClick();
        Host.run(8000);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_success_enter_room_tip)));
        assertEquals("1.1.0", StandInPen.getBleVersion());
        assertEquals("1.1.0", StandInPen.getMcuVersion());
        assertTrue(StandInPen.isConnected());
        // The pen's address is saved under device_address in setting_prefs; this saved address is
        // what lets the later check look for this pen at once.
        assertEquals(StandInPen.ADDRESS, Prefs.getString("setting_prefs", "device_address", ""));
        // Only version-check and firmware paths are kept. The expected order is a check, both
        // downloads, then a second check, and unrelated requests in between do not matter.
        List<String> paths = pathsSince(requests);
        assertEquals(List.of("/api/bleBinCheck", "/firmware/ble-1.1.0.bin", "/firmware/mcu-1.1.0.bin",
                "/api/bleBinCheck"), paths);

        check.findViewById(R.id.tv_guide_finish).performClick();
        assertTrue(check.isFinishing());

        // The pen is switched off and on again: the next check scans for the remembered pen at once
        // and finds its firmware current.
        StandInPen.setInReach(false);
        StandInPen.setInReach(true);
        requests = server.received().size();
        Activity again = openPenCheckFromLesson(main);
        Host.run(1000);
        assertTrue(StandInPen.isConnected());
        assertTrue(Host.texts(again).contains(again.getString(R.string.device_finish)));
        // Current firmware means another version check but no firmware download.
        assertTrue(pathsSince(requests).contains("/api/bleBinCheck"));
        assertFalse(pathsSince(requests).contains("/firmware/ble-1.1.0.bin"));
    }

    /**
     * With no pen in reach the check shows the error step after 10 s. A retry that sees the pen but
     * loses it while connecting shows the error step again; the next retry connects.
     */
    @Test
    public void penOutOfReachShowsErrorAndRetryConnects() {
        StandInPen.setInReach(false);
        // Both versions are already current, so a successful connect needs no firmware update.
        StandInPen.setVersions("1.1.0", "1.1.0");
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), PenDetectActivity.class));
        check.findViewById(R.id.tv_guide_first).performClick();
        // At 9 s the detecting step still shows; by 10.5 s the 10 s scan timeout has passed and
        // the retry step shows.
        Host.run(9000);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_detecting)));
        Host.run(1500);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_retry)));

        StandInPen.setInReach(true);
        check.findViewById(R.id.tv_guide_retry).performClick();
        // The pen leaves reach 600 ms into the retry, while connecting; 500 ms later nothing is
        // connected and the retry step is back.
        Host.run(600);
        StandInPen.setInReach(false);
        Host.run(500);
        assertFalse(StandInPen.isConnected());
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_retry)));

        StandInPen.setInReach(true);
        check.findViewById(R.id.tv_guide_retry).performClick();
        Host.run(2000);
        assertTrue(StandInPen.isConnected());
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_finish)));
    }

    /** A retry soon after a failed connect scans for its own 10 s: the first attempt's timeout does not end it. */
    @Test
    public void retryScansForItsOwnTenSeconds() {
        StandInPen.setVersions("1.1.0", "1.1.0");
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), PenDetectActivity.class));
        check.findViewById(R.id.tv_guide_first).performClick();
        // The first attempt fails about 1.1 s after the first tap. A retry tapped then and checked
        // 9.2 s later is at 10.3 s from the first tap, past the first attempt's 10 s, yet it must
        // still be detecting.
        Host.run(600);
        StandInPen.setInReach(false);
        Host.run(500);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_retry)));

        check.findViewById(R.id.tv_guide_retry).performClick();
        Host.run(9200);
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_detecting)));
        StandInPen.setInReach(true);
        Host.run(1500);
        assertTrue(StandInPen.isConnected());
        assertTrue(Host.texts(check).contains(check.getString(R.string.device_finish)));
    }

    /** Job 2: a lesson's start button with no pen goes through the check; finishing it starts the class. */
    @Test
    public void startingALessonWithoutPenGoesThroughTheCheck() {
        StudentMainActivity main = loginToMain();
        // No pen is connected after login, so the start button must lead to the check.
        assertFalse(main.isPenConnected());
        StartClassRecorder recorder = new StartClassRecorder();
        EventBus.getDefault().register(recorder);
        try {
            Activity check = openPenCheckFromLesson(main);
            // The main activity must still be registered on the bus while the check is open on top
            // of it.
            assertTrue(EventBus.getDefault().isRegistered(main));
            check.findViewById(R.id.tv_guide_first).performClick();
            Host.run(8000);
            check.findViewById(R.id.tv_guide_finish).performClick();
            // Finishing must post exactly one event, a gotoPlay uri for lesson c1001.
            assertEquals(List.of("student://course.play?command=gotoPlay&course_id=c1001"), recorder.uris);
            assertTrue(main.isPenConnected());

            // The class is shown; leaving it (as its back path does) shows the lists again.
            main.onUriSelected(CoursePlayUri.buildPlayUri("c1001", "gobackFromPlay"));
            Host.run(500);

            // With the pen connected the start button opens no check.
            main.findViewById(R.id.tv_start).performClick();
            // With the pen connected, no activity may start within 500 ms.
            assertNull(Host.next(500));
            main.onUriSelected(CoursePlayUri.buildPlayUri("c1001", "gobackFromPlay"));
            Host.run(500);

            // Closing a check from its menu starts the class too.
            StandInPen.setInReach(false);
            // With the pen now out of reach the start button opens a check again; clearing the
            // recorder first isolates the event posted when the menu closes the check.
            recorder.uris.clear();
            check = openPenCheckFromLesson(main);
            check.findViewById(R.id.ctb_menu).performClick();
            assertTrue(check.isFinishing());
            assertEquals(List.of("student://course.play?command=gotoPlay&course_id=c1001"), recorder.uris);
        } finally {
            // Unregistering in finally keeps the recorder off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(recorder);
        }
    }

    /** Job 3: the course guide moves on with a right swipe on page 1, then with a tap per page; the last tap returns RESULT_OK. */
    @Test
    public void courseGuideSwipeThenTapsToTheEnd() {
        // On page 1 none of these moves go on: a tap, a 200-pixel swipe left, and a move right of
        // only a twentieth of the screen width.
        Activity guide = Host.start(new Intent(RuntimeEnvironment.getApplication(), CourseGuideActivity.class));
        View page = guide.findViewById(R.id.iv_guide);
        int width = guide.getResources().getDisplayMetrics().widthPixels;
        touch(page, 100, 100, 100, 100);
        touch(page, 300, 100, 100, 100);
        touch(page, 100, 100, 100 + width / 20f, 100);
        assertEquals(R.mipmap.guide_1, shadowOf(page.getBackground()).getCreatedFromResId());

        // A move right of half the screen width, drifting 20 pixels down, goes on to page 2; the
        // next two taps reach page 4.
        touch(page, 10, 100, 10 + width / 2f, 120);
        assertEquals(R.mipmap.guide_2, shadowOf(page.getBackground()).getCreatedFromResId());
        touch(page, 50, 50, 50, 50);
        touch(page, 50, 50, 50, 50);
        assertEquals(R.mipmap.guide_4, shadowOf(page.getBackground()).getCreatedFromResId());
        assertFalse(guide.isFinishing());
        // A tap on the last page finishes the guide with RESULT_OK.
        touch(page, 50, 50, 50, 50);
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }

    /**
     * The extra second after login lets the main screen load its lessons before any start button
     * is pressed.
     */
    private static StudentMainActivity loginToMain() {
        StudentMainActivity main = Steps.login("13800000001", "123456");
        Host.run(1000);
        return main;
    }

    /** Presses the start button of the first upcoming lesson, whose room is open. */
    private static Activity openPenCheckFromLesson(Activity main) {
        main.findViewById(R.id.tv_start).performClick();
        // The activity started by the click must arrive within 1000 ms and must be the pen check.
        Activity check = Host.next(1000);
        assertNotNull(check);
        assertEquals(PenDetectActivity.class, check.getClass());
        return check;
    }

    private static List<String> pathsSince(int index) {
        List<String> paths = new ArrayList<>();
        // Looks only at requests from index up to the current size, keeping version checks and
        // firmware downloads in order; index must not exceed that size.
        for (BackendServer.Received r : server.received().subList(index, server.received().size())) {
            if (r.path().contains("bleBinCheck") || r.path().startsWith("/firmware/")) {
                paths.add(r.path());
            }
        }
        return paths;
    }

    /**
     * Sends DOWN and then UP 100 ms later with no MOVE events, so the view sees a jump from the
     * start point to the end point; equal points make a tap.
     */
    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}

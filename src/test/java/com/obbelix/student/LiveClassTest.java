/*
 * Runs the live class of lesson c1001 end to end. The test logs in, connects the pen, taps start
 * on the first upcoming lesson, and the app joins a Classroom that the test drives from the
 * teacher's side with teacherSays, teacherPen, teacherLeaves and kickOut. Checks read what the app
 * sent to the room, what it posted to the BackendServer, and what StudentMainActivity and its
 * CoursePlayFragment show. Each test runs landscape at 1024x768 with native graphics, so views
 * draw into real bitmaps. It starts from cleared statics, a reset ShadowObbelixZoneSdk and pen,
 * and Bluetooth on with its permissions granted.
 */
package com.obbelix.student;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.courseplay.dialog.ScoreDialog;
import com.obbelix.courseplay.playback.CoursePlayFragment;
import com.obbelix.courseplay.view.OptionCard;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.renrador.pen.StandInPen;

import java.util.List;
import java.util.Map;

import standin.Host;
import standin.backend.BackendServer;
import standin.rtc.Classroom;
import standin.rtc.ShadowObbelixZoneSdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The live class of seed student 13800000001: lesson c1001 is open, with 7 courseware pages
 * (0 cover, 1 chapter, 2 definition, 3 example, 4 test 1, 5 test 2, 6 back) and a saved answer
 * for test 1. Its room is held by the classroom stand-in, where these tests play the teacher.
 * StudentMainActivity hosts the class (its onUriSelected and back-key code).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class LiveClassTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Robolectric keeps the app's classes between tests: the server URL of the last test's
        // server, and the login manager holding the last test's login screen
        Steps.clearStatic(ApiConfig.class, "serverUrlCache");
        Steps.clearStatic(LoginManager.class, "instance");
        // Clears whatever the SDK shadow kept from the previous test.
        ShadowObbelixZoneSdk.reset();
        // the phone has Bluetooth on, and the student's pen, connected before, is in reach
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The pen is reset here; logIn connects it again at its ADDRESS.
        StandInPen.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Job 1: joining connects with the room token, publishes, plays the teacher and restores the saved answer. */
    @Test
    public void joinsTheClassroomAndRestoresSavedAnswers() {
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        // The room is joined as the logged-in student 10001, in room 71001, with teacher 20001.
        assertEquals(10001, room.uid);
        assertEquals(71001, room.roomId);
        assertEquals(20001, room.teacherId);
        assertTrue(room.isPublishing());
        // The teacher's stream is played, and its video view is on screen.
        assertTrue(room.playing().contains(20001));
        assertTrue(main.findViewById(R.id.layout_teacher_video).findViewById(R.id.view_video).isShown());
        // Joining sends exactly one message of type 803.
        assertEquals(1, room.sent(803).size());
        // The counter shows page numbers counting from 1: page 1 of 7 on joining.
        assertEquals("1", text(main, R.id.view_course_current_num));
        assertEquals(" / 7", text(main, R.id.view_course_all_num));

        // the teacher ends the initial data; showing test 1 shows the saved answer's card
        room.teacherSays("{\"MsgType\":804}");
        // After 804, a 102 with idx 4 moves to pager index 4, which the counter shows as 5.
        room.teacherSays("{\"MsgType\":102,\"idx\":4}");
        Host.run(300);
        assertEquals("5", text(main, R.id.view_course_current_num));
        OptionCard card = (OptionCard) main.findViewById(R.id.layout_option_card);
        assertTrue(card.isShown());
        // The card of the saved answer has 4 options, none clickable here. In the answer test they
        // become clickable after a 105 with state true.
        assertEquals(4, card.getChildCount());
        assertFalse(card.getChildAt(1).isClickable());
    }

    /** Job 2: the teacher's V1 and V2 page messages turn and add pages; both pens are drawn, the student's is sent. */
    @Test
    public void pagesFollowTheTeacherWithBothPens() {
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_courseware);

        // A page message with pageid 6 raises the total from 7 to 8 and shows page 8.
        room.teacherSays("{\"MsgType\":800,\"pageid\":6}");
        Host.run(300);
        assertEquals("8", text(main, R.id.view_course_current_num));
        assertEquals(" / 8", text(main, R.id.view_course_all_num));
        room.teacherSays("{\"MsgType\":804}");
        room.teacherSays("{\"MsgType\":102,\"idx\":2}");
        Host.run(300);
        // idx in 102 is the pager's own index, so 2 means current item 2, while the counter would
        // show 3.
        assertEquals(2, pager.getCurrentItem());

        // The teacher's pen arrives through the room, and three student dots arrive through the
        // play fragment as the pen would deliver them.
        room.teacherPen(2, 2, 64, 1, 0, 4800, 6900, 0);
        CoursePlayFragment play = playFragment(main);
        play.onReceiveDot(0, 0, 0, 5, 17);
        play.onReceiveDot(10, 9800, 6525, 5, 17);
        play.onReceiveDot(20, 9800, 6525, 5, 16);
        Host.run(500);
        // Two pen records reach the room, and the first is checked field by field against fixed
        // expected values.
        Classroom.Pen pen = room.pens().get(0);
        assertEquals(2, room.pens().size());
        assertEquals(2, pen.paperSn());
        assertEquals(64 + 5, pen.pressure());
        assertEquals(32, pen.reserve());
        assertEquals(3450, pen.x2());
        assertEquals(2297, pen.y2());
        // Red pixels in the teacher layer and blue ones in the student layer show that both pens
        // were drawn.
        assertTrue(hasColor(main.findViewById(R.id.view_teacher_note), Color.RED));
        assertTrue(hasColor(main.findViewById(R.id.view_student_note), Color.BLUE));
        // a pen of another source (neither layer) is not drawn, and the class goes on
        room.teacherPen(2, 2, 64, 64, 0, 4800, 6900, 0);
        Host.run(300);
        assertNotNull(playFragment(main));

        room.teacherSays("{\"MsgType\":104,\"pageid\":2}");
        Host.run(300);
        // After 104 with pageid 2 the counter shows 4.
        assertEquals("4", text(main, R.id.view_course_current_num));
        // A 110 with pageid 3, an image URL on this server and rot 1 adds a page and moves to it:
        // pager index 4, shown as 5, with 10 pages in all.
        room.teacherSays("{\"MsgType\":110,\"pageid\":3,\"url\":\"" + serverUrl("/files/live/pages/example.png") + "\",\"rot\":1}");
        Host.run(300);
        assertEquals("5", text(main, R.id.view_course_current_num));
        assertEquals(" / 10", text(main, R.id.view_course_all_num));
        assertEquals(4, pager.getCurrentItem());
        assertEquals(10, pager.getAdapter().getCount());
        // a page turned four times over shows its image as it is
        room.teacherSays("{\"MsgType\":110,\"pageid\":4,\"url\":\"" + serverUrl("/files/live/pages/example.png") + "\",\"rot\":4}");
        // Two seconds let the added page's image load, so the shown page has a drawable; the total
        // is now 11.
        Host.run(2000);
        assertEquals(" / 11", text(main, R.id.view_course_all_num));
        assertNotNull(((ImageView) currentPage(main).findViewById(R.id.view_course_ware)).getDrawable());
    }

    /** Job 3: during a test the chosen option goes to the teacher as 107; the result shows as a score. */
    @Test
    public void answerCardSendsTheChoiceAndShowsTheScore() throws Exception {
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        room.teacherSays("{\"MsgType\":804}");
        // 105 with state true opens the test, so the card on test 2, at index 5, accepts an
        // answer.
        room.teacherSays("{\"MsgType\":105,\"state\":true}");
        room.teacherSays("{\"MsgType\":102,\"idx\":5}");
        Host.run(300);
        OptionCard card = (OptionCard) main.findViewById(R.id.layout_option_card);
        assertTrue(card.isShown());
        assertEquals("B", ((TextView) card.getChildAt(1)).getText().toString());
        assertTrue(card.getChildAt(1).isClickable());

        card.getChildAt(1).performClick();
        Host.run(300);
        // Tapping B sends one 107: sel_opt 1 is B's index counting from 0, with idx and pageid 5
        // and the page's image URL.
        List<Classroom.Sent> answers = room.sent(107);
        assertEquals(1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0).text());
        assertEquals(1, answer.getInt("sel_opt"));
        assertEquals(5, answer.getInt("idx"));
        assertEquals(5, answer.getInt("pageid"));
        assertEquals(serverUrl("/files/live/pages/test2.png"), answer.getString("url"));

        // 105 with state false ends the test and carries the result. A wrong answer at idx 5
        // brings up the ScoreDialog for question 1 with its notice.
        room.teacherSays("{\"MsgType\":105,\"state\":false,\"result\":[{\"idx\":5,\"right\":false,\"pure_answer\":2,\"st_answer\":1}]}");
        Host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreDialog);
        assertTrue(dialog.isShowing());
        assertEquals("第1题", ((TextView) dialog.findViewById(R.id.view_exercise_num)).getText().toString());
        assertEquals("需要更扎实的\n基础知识", ((TextView) dialog.findViewById(R.id.view_notice)).getText().toString());
        // The score dialog closes by itself within three seconds.
        Host.run(3000);
        assertFalse(dialog.isShowing());
    }

    /** Job 4: the back page shows the room's QR code, ask opens the ask screen; the class log has start and end. */
    @Test
    public void askWithTheQrCodeAndLogTheClass() {
        // the app asks for no phone-state permission, so the phone gives none; the fingerprint in
        // the class log is worked out afresh, as in a new process
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        Steps.clearStatic(DeviceInfo.class, "deviceFingerprint");
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        // The class log for c1001 carries code 10 once the class has started, and code 11 after
        // the teacher's 108.
        assertEquals("10", lastLog("c1001").get("code"));

        room.teacherSays("{\"MsgType\":804}");
        room.teacherSays("{\"MsgType\":102,\"idx\":6}");
        Host.run(2000);
        View page = currentPage(main);
        assertTrue(page.findViewById(R.id.layout_qr_code_ask).isShown());
        // Showing the back page posts the room id, 71001, to uploadQrCode.
        assertEquals("71001", lastRequest("/api/uploadQrCode").get("room_id"));
        // the served QR code (37 modules with its quiet zone): white margin, dark finder centre
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.view_qr_code)).getDrawable()).getBitmap();
        // For example, a 370-pixel image gives 10-pixel modules. The samples are then (10, 10),
        // inside the white quiet zone, and (75, 75), 7.5 modules in, at the centre of the top-left
        // finder pattern.
        int module = qr.getWidth() / 37;
        assertEquals(Color.WHITE, qr.getPixel(module, module));
        assertEquals(Color.BLACK, qr.getPixel(module * 15 / 2, module * 15 / 2));

        // Ask opens the ask screen with its upload tip. Back closes it and leaves the class
        // running.
        page.findViewById(R.id.view_ask_question).performClick();
        Host.run(300);
        assertTrue(Host.texts(main).contains(main.getString(R.string.live_upload_tip)));
        back(main);
        assertFalse(Host.texts(main).contains(main.getString(R.string.live_upload_tip)));
        assertNotNull(playFragment(main));

        // 108 from the teacher ends the class, and the end is logged.
        room.teacherSays("{\"MsgType\":108}");
        Host.run(500);
        assertEquals("11", lastLog("c1001").get("code"));
    }

    /** Job 5: back asks first; leaving leaves the room and shows the lists; the teacher ending the class ends it too. */
    @Test
    public void leavingAsksThenReturnsToTheLists() {
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        // The left arrow asks before leaving; the left button keeps the student in the room.
        main.findViewById(R.id.view_arrow_left).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.comm_dialog_left_btn).performClick();
        Host.run(500);
        assertFalse(room.hasLeft());
        assertNotNull(playFragment(main));

        // Kept from the running class so its bitmap field can be checked once the class is
        // released.
        View note = main.findViewById(R.id.view_teacher_note);
        // Back raises the dialog titled course_class_title. Its right button leaves the room,
        // removes the play fragment and shows the lists again.
        back(main);
        ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.course_class_title),
                ((TextView) ask.findViewById(R.id.comm_dialog_title)).getText().toString());
        ask.findViewById(R.id.comm_dialog_right_btn).performClick();
        Host.run(500);
        assertTrue(room.hasLeft());
        assertNull(playFragment(main));
        assertTrue(main.findViewById(R.id.prrv_course_list).isShown());
        // the class's released pen layer makes no new bitmap on the lists' layouts
        assertNull(ReflectionHelpers.getField(note, "bitmap"));

        // A second start works after leaving, and the teacher's 804 then 108 ends this class as
        // well.
        Classroom again = startLesson(main);
        again.teacherSays("{\"MsgType\":804}");
        again.teacherSays("{\"MsgType\":108}");
        Host.run(500);
        assertTrue(again.hasLeft());
        assertNull(playFragment(main));
    }

    /** connectClassRoom failing (no server) shows the code's error and returns to the lists. */
    @Test
    public void connectFailureShowsTheError() {
        FragmentActivity main = logIn();
        // Stopping the server after login makes the classroom connection fail when start is
        // tapped.
        server.stop();
        tapStart(main);
        Host.run(2000);
        assertEquals("连接教室异常", lastToast());
        assertNull(playFragment(main));
    }

    /** The teacher leaving keeps the class open (code 7); a kick-out ends it (code 6). */
    @Test
    public void teacherLeavingKeepsTheClassKickOutEndsIt() {
        FragmentActivity main = logIn();
        Classroom room = startLesson(main);
        // When the teacher leaves, the offline toast shows but the room is kept. A kick-out shows
        // its own toast, leaves the room and removes the play fragment.
        room.teacherLeaves();
        Host.run(300);
        assertEquals(main.getString(R.string.rtc_teacher_offline), lastToast());
        assertNotNull(playFragment(main));
        assertFalse(room.hasLeft());

        room.kickOut();
        Host.run(500);
        assertEquals(main.getString(R.string.rtc_student_kicked_out), lastToast());
        assertTrue(room.hasLeft());
        assertNull(playFragment(main));
    }

    // ---- helpers ----

    /** From the splash through the login screen to the main screen with its upcoming lessons. */
    private static FragmentActivity logIn() {
        StudentMainActivity main = Steps.login("13800000001", "123456");
        // The pen is connected once the main screen is up, and the app gets a second after that.
        StandInPen.connect(StandInPen.ADDRESS);
        Host.run(1000);
        return main;
    }

    /** Taps the start button of the first upcoming lesson (c1001), once the list shows it. */
    private static void tapStart(Activity main) {
        // Polls up to 20 times, 200 ms apart, about four seconds in all, for the first row to be
        // laid out. A null view holder means the row is not shown yet.
        for (int i = 0; i < 20; i++) {
            RecyclerView list = ((PullToRefreshRecyclerView) main.findViewById(R.id.prrv_course_list)).getRefreshableView();
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            if (first != null) {
                first.itemView.findViewById(R.id.tv_start).performClick();
                return;
            }
            Host.run(200);
        }
        throw new AssertionError("no upcoming lesson shown");
    }

    /** Starts lesson c1001 and returns its room once the class runs. */
    private static Classroom startLesson(Activity main) {
        // The room before the tap is remembered, so a room left from an earlier start in the same
        // test is not taken for the new one.
        Classroom before = Classroom.last();
        tapStart(main);
        Host.run(2000);
        Classroom room = Classroom.last();
        assertTrue(room != null && room != before);
        return room;
    }

    private static CoursePlayFragment playFragment(FragmentActivity main) {
        // The fragment is looked up with its simple class name as tag; null means no class is
        // showing.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(CoursePlayFragment.class.getSimpleName());
        return (CoursePlayFragment) fragment;
    }

    private static void back(Activity main) {
        // Only the key-down event is sent; 300 ms then let the app react.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the courseware pager shows. */
    private static View currentPage(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_courseware);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages beside the shown one are also attached as children. The page whose left edge
            // equals the pager's scroll offset is the one in view.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The text of the last toast (the app's toasts have their own view). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.comm_tip_msg_tv)).getText().toString();
    }

    /** True when the view, drawn, shows a pixel of that colour. */
    private static boolean hasColor(View view, int color) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        // The view draws itself into a fresh ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y += 1) {
            for (int x = 0; x < bitmap.getWidth(); x += 1) {
                // Alpha is masked off. Color.RED is 0xFFFF0000 and matches any pixel whose RGB
                // part is 0xFF0000, whatever its transparency.
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String serverUrl(String path) {
        // The address of a file on the running server, to compare with the URLs in the teacher's
        // and student's messages.
        return "http://127.0.0.1:" + server.port() + path;
    }

    private Map<String, String> lastRequest(String path) {
        // When several requests match, the last one wins. No match at all fails the assertion,
        // with the path as its message.
        Map<String, String> last = null;
        for (BackendServer.Received r : server.received()) {
            if (r.path().equals(path)) {
                last = r.params();
            }
        }
        assertNotNull(path, last);
        return last;
    }

    private Map<String, String> lastLog(String courseId) {
        Map<String, String> log = lastRequest("/api/log");
        // Makes sure the log belongs to courseId before its code is read.
        assertEquals(courseId, log.get("course_id"));
        return log;
    }
}

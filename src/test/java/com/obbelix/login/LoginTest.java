/*
 * Robolectric tests of the login screen against a BackendServer started fresh before each test and
 * stopped after it, so its received list holds only that test's requests. They drive the screens
 * through Steps and check the request parameters, the toasts, the field animations and the quit
 * dialog.
 */
package com.obbelix.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.student.Steps;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs under Robolectric with a large landscape mdpi screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class LoginTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A seed student logs in with phone and password and lands on the main screen. */
    @Test
    public void logsInAndOpensTheMainScreen() {
        StudentMainActivity main = Steps.login("13800000001", "123456");

        // Takes the first request whose path ends in /login; get() throws if none was sent, which
        // fails the test.
        BackendServer.Received login = server.received().stream()
                .filter(r -> r.path().endsWith("/login")).findFirst().get();
        assertEquals("13800000001", login.params().get("phone_no"));
        // The password goes out as its MD5 digest under passwd, not as typed.
        assertEquals(Md5Utils.md5("123456"), login.params().get("passwd"));
        // Checks that the main screen loaded by finding that text on it.
        assertTrue(Steps.shows(main, "分数的乘法"));
    }

    /** Empty or malformed input never reaches the server; a wrong password shows the server's message. */
    @Test
    public void refusesBadInputAndWrongPassword() {
        Activity login = Steps.start();

        Steps.typeLogin(login, "", "123456");
        // An empty phone number is refused with the wrong_phone_num toast and an animation on the
        // phone field.
        assertEquals(login.getString(R.string.wrong_phone_num), Steps.lastToast());
        assertNotNull(login.findViewById(R.id.et_input_phone_num).getAnimation());

        Steps.typeLogin(login, "13800000001", "123");
        // A three-character password is refused the same way, with the animation on the password
        // field.
        assertEquals(login.getString(R.string.wrong_psw), Steps.lastToast());
        assertNotNull(login.findViewById(R.id.et_input_psw).getAnimation());
        // Neither refusal sent a login request, so both checks run before any network call.
        assertTrue(server.received().stream().noneMatch(r -> r.path().endsWith("/login")));

        Steps.typeLogin(login, "13800000001", "654321");
        // null from Host.next(3000) means no next screen opened; the toast carries the server's
        // message text.
        assertNull(Host.next(3000));
        assertEquals("手机号或密码错误", Steps.lastToast());
    }

    /** Back on the login screen asks before quitting; confirming closes every screen. */
    @Test
    public void backAsksToQuit() {
        Activity login = Steps.start();

        // Sends a back key-down straight to the activity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = Steps.lastDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals(login.getString(R.string.app_exit_message),
                ((TextView) dialog.findViewById(R.id.comm_dialog_title)).getText().toString());
        // Showing the dialog alone must not finish the activity.
        assertTrue(!login.isFinishing());

        // The right button confirms the quit.
        dialog.findViewById(R.id.comm_dialog_right_btn).performClick();
        assertTrue(login.isFinishing());
    }
}

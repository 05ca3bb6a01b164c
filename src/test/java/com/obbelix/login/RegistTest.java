/*
 * Robolectric tests of registration and password reset, each run against a fresh BackendServer.
 * They fill the forms through their EditTexts, read the SMS code the server issued with
 * lastSmsCode and follow the screens with Host.next. Finally they ask the server directly, through
 * loginAnswer, whether the new password logs in.
 */
package com.obbelix.login;

import android.app.Activity;
import android.widget.EditText;

import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.login.activity.RegistActivity;
import com.obbelix.login.activity.RegistPswActivity;
import com.obbelix.login.activity.ResetPswActivity;
import com.obbelix.student.Steps;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.config.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets the text as if typed, which fires the field's text watchers.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int buttonBackground(Activity regist) {
        // Robolectric's shadow reports which drawable resource the background was created from,
        // which is how the test tells the grey button from the blue one.
        return shadowOf(regist.findViewById(R.id.btn_regist).getBackground()).getCreatedFromResId();
    }

    /** A new student registers with name, grade, phone and SMS code (the button is grey while one is empty), sets a password and lands on the main screen. */
    @Test
    public void registersANewStudent() {
        Activity login = Steps.start();
        login.findViewById(R.id.tv_to_regist).performClick();
        // null here would mean no screen opened within 2000 ms, and the next line would fail.
        Activity regist = Host.next(2000);
        assertEquals(RegistActivity.class, regist.getClass());

        // Clicks grade_select_complete so the grade is set and only the phone is left empty below.
        regist.findViewById(R.id.grade_select_complete).performClick();
        // Any code fills the field for now; the issued code is typed later.
        type(regist, R.id.et_input_verify_code, "000000");
        type(regist, R.id.et_input_true_name, "Tom");
        assertEquals("no phone yet: the button stays grey", R.drawable.bg_btn_r6_disable, buttonBackground(regist));
        type(regist, R.id.et_input_phone_num, "13900000009");
        // With every field filled, the button switches to the blue selector.
        assertEquals(R.drawable.bg_btn_r6_blue_selector, buttonBackground(regist));
        regist.findViewById(R.id.btn_regist).performClick();
        // The button is enabled, but the name Tom is still refused with wrong_true_name.
        assertEquals(regist.getString(R.string.wrong_true_name), Steps.lastToast());

        type(regist, R.id.et_input_true_name, "王小华");
        regist.findViewById(R.id.tv_get_verify_code).performClick();
        // Gives the SMS request time to reach the server before its code is read.
        Host.run(1000);
        String code = server.lastSmsCode("13900000009");
        regist.findViewById(R.id.btn_regist).performClick();
        // With 000000 still in the field, no next screen opens.
        assertNull("a wrong SMS code is refused", Host.next(2000));

        type(regist, R.id.et_input_verify_code, code);
        regist.findViewById(R.id.btn_regist).performClick();
        Activity password = Host.next(3000);
        assertEquals(RegistPswActivity.class, password.getClass());
        type(password, R.id.et_input_new_psw, "hello1");
        type(password, R.id.et_repeat_new_psw, "hello1");
        password.findViewById(R.id.btn_register_psw).performClick();
        // Setting the password ends on the main screen within 5000 ms.
        assertEquals(StudentMainActivity.class, Host.next(5000).getClass());
        // Asks the server directly whether the new account accepts the new password.
        assertTrue(loginAnswer("13900000009", "hello1").contains("\"statusCode\":200"));
    }

    /** A forgotten password is reset with an SMS code; the new one logs in and the old one is refused. */
    @Test
    public void resetsAPassword() {
        Activity login = Steps.start();
        login.findViewById(R.id.tv_forget_psw).performClick();
        Activity reset = Host.next(2000);
        assertEquals(ResetPswActivity.class, reset.getClass());
        Host.run(300);

        type(reset, R.id.et_input_phone_num, "13800000002");
        reset.findViewById(R.id.tv_get_verify_code).performClick();
        Host.run(1000);
        type(reset, R.id.et_input_verify_code, server.lastSmsCode("13800000002"));
        // Checks the code with the server; the 1500 ms lets that answer arrive before the password
        // fields are used.
        reset.findViewById(R.id.btn_judge_verify_code).performClick();
        Host.run(1500);

        type(reset, R.id.et_input_new_psw, "newpass1");
        type(reset, R.id.et_repeat_new_psw, "newpass1");
        reset.findViewById(R.id.btn_reset_psw).performClick();
        assertEquals(StudentMainActivity.class, Host.next(5000).getClass());
        assertTrue(loginAnswer("13800000002", "newpass1").contains("\"statusCode\":200"));
        // abc123 is the old password the test's comment refers to; it must no longer give status
        // 200.
        assertTrue(!loginAnswer("13800000002", "abc123").contains("\"statusCode\":200"));
    }

    /** What the server answers a login with this phone and password, as the app sends them. */
    private static String loginAnswer(String phone, String password) {
        try {
            // Logs in against the URL ApiConfig builds for login, without going through the app's
            // screens.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.buildUrl("login")).openConnection();
            // setDoOutput makes HttpURLConnection send a POST carrying the body written below.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Uses the same field names and MD5 digest as the app, form-encoded by hand.
                out.write(("phone_no=" + phone + "&passwd=" + Md5Utils.md5(password)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // Returns the raw response text; callers only look for "statusCode":200 in it.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A connection error or an error status fails the test with its cause.
            throw new AssertionError(e);
        }
    }
}

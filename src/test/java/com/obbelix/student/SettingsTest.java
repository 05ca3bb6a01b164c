/*
 * Tests the settings screen reached from the main activity: profile, about, questions with a
 * retry, saved switches, cache clearing and logout. Each test starts a backend, clears the cached
 * server URL and resets the LoginManager singleton, so every test begins like a fresh app start.
 * The click helper presses only the visible touchable with the id and then runs the host for 500
 * ms. This matters here because the settings pages share one activity and the same ids can appear
 * in several places.
 */
package com.obbelix.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.login.activity.LoginActivity;
import com.obbelix.login.activity.ResetPswActivity;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student.activity.SettingActivity;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.widget.LoadingDialog;
import com.yolanda.nohttp.NoHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings screen, opened from the main screen after logging in as seed student 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * May be replaced mid-test by a restarted server, so stopServer stops the newest one.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        forgetServerUrl();
        // Robolectric keeps the app's classes between tests: a test is a new process start, but
        // this singleton would still be the previous test's.
        Steps.clearStatic(LoginManager.class, "instance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void profileShowsTheStudentAndOpensPasswordReset() {
        Activity settings = openSettings(Steps.login("13800000001", "123456"));
        assertEquals("王小明", text(settings, R.id.tv_title_user));

        // The profile opens within the same activity; its name and phone come from the student who
        // logged in.
        click(settings, R.id.rl_user_info);
        assertEquals("王小明", text(settings, R.id.tv_setting_name));
        assertEquals("13800000001", text(settings, R.id.tv_setting_phone));

        settings.findViewById(R.id.rl_reset_psw).performClick();
        Activity reset = Host.next(2000);
        assertEquals(ResetPswActivity.class, reset.getClass());
        // The reset screen is opened with from_setting set, and it fills in the student's phone
        // and locks that field.
        assertTrue(reset.getIntent().getBooleanExtra("from_setting", false));
        Host.run(200);
        ObbelixEditText phone = (ObbelixEditText) reset.findViewById(R.id.et_input_phone_num);
        assertEquals("13800000001", phone.getText().toString());
        assertTrue(phone.getLocked());
    }

    /** Also the title bar: back returns to the settings page, close ends the screen. */
    @Test
    public void aboutShowsTheVersionAndBackAndCloseWork() throws Exception {
        Activity settings = openSettings(Steps.login("13800000001", "123456"));
        click(settings, R.id.rl_about);
        // The version is read from the package manager; it must be non-null for the formatted
        // version_code text to be compared.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(settings.getString(R.string.version_code, version), text(settings, R.id.tv_version));

        // Back in the title bar returns to the settings list without finishing the activity.
        click(settings, R.id.ctb_back);
        assertTrue(settings.findViewById(R.id.rl_about).isShown());
        assertFalse(settings.isFinishing());

        click(settings, R.id.rl_qa);
        // The system back key from the questions page also returns to the list.
        settings.onBackPressed();
        Host.run(200);
        assertTrue(settings.findViewById(R.id.rl_qa).isShown());

        click(settings, R.id.rl_about);
        click(settings, R.id.ctb_menu);
        assertTrue(settings.isFinishing());
    }

    /** The server is down at first: the error view's retry loads the list once it is back. */
    @Test
    public void qaListsTheServersQuestionsWithRetryOnError() throws Exception {
        Activity settings = openSettings(Steps.login("13800000001", "123456"));
        // Stopping the server before opening the questions page makes the first load fail, which
        // shows the retry button.
        server.stop();
        click(settings, R.id.rl_qa);
        Steps.until(settings.findViewById(R.id.btn_retry)::isShown);

        // The new server listens on another port, so the cached URL must be cleared before the
        // retry.
        server = BackendServer.start();
        forgetServerUrl();
        click(settings, R.id.btn_retry);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.rv_qa_list);
        Steps.until(list::isShown);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Host.texts(settings).contains("上课前需要准备什么？"));
        // Request 0 on the new server is /api/qa, which shows that the retry reached it.
        assertEquals("/api/qa", server.received().get(0).path());
    }

    @Test
    public void switchesKeepTheirStateAfterARestart() {
        Activity main = Steps.login("13800000001", "123456");
        Activity settings = openSettings(main);
        // The default states match the Prefs defaults read below: push on, playing without wifi
        // off.
        assertTrue(settings.findViewById(R.id.iv_switcher_jpush).isSelected());
        assertFalse(settings.findViewById(R.id.iv_switcher_wifi).isSelected());
        click(settings, R.id.rl_jpush);
        click(settings, R.id.rl_wifi);
        assertFalse(Prefs.getBoolean("setting_prefs", "accept_push", true));
        assertTrue(Prefs.getBoolean("setting_prefs", "play_without_wifi", false));

        ((StudentMainActivity) main).finishAll();
        Host.launch();
        main = Host.next(10000);
        assertEquals(StudentMainActivity.class, main.getClass());
        settings = openSettings(main);
        assertFalse(settings.findViewById(R.id.iv_switcher_jpush).isSelected());
        assertTrue(settings.findViewById(R.id.iv_switcher_wifi).isSelected());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCache() throws Exception {
        Activity main = Steps.login("13800000001", "123456");
        File cacheDir = AppStorage.getCacheDir(main);
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "lesson.bin"))) {
            // 1536 × 1024 bytes is 1.5 × 1024², which the label shows as 1.5M.
            out.write(new byte[1536 * 1024]);
        }
        Activity settings = openSettings(main);
        assertEquals("1.5M", text(settings, R.id.tv_tail_cache));

        click(settings, R.id.rl_cache);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button confirms; the label then drops to 0M and the measured size to 0.
        dialog.findViewById(R.id.comm_dialog_right_btn).performClick();
        Steps.until(() -> text(settings, R.id.tv_tail_cache).equals("0M"));
        assertEquals(0, AppStorage.getCacheSize(main));

        // With the cache empty, another click on the row must show no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        click(settings, R.id.rl_cache);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        Activity main = Steps.login("13800000001", "123456");
        // Read from the client's cookie store before logout, so the old session can be tried again
        // afterwards.
        String session = sessionCookie();
        Activity settings = openSettings(main);

        settings.findViewById(R.id.tv_exit_account).performClick();
        Activity login = Host.next(10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The old session is sent directly, outside the app's client; the server's 401 shows that
        // logout ended it on the server side.
        assertTrue(courseListWith(session).contains("\"statusCode\":401"));

        // After logout a relaunch lands on the login screen.
        Host.launch();
        Activity again = Host.next(10000);
        assertEquals(LoginActivity.class, again.getClass());

        // Logging in again goes through the new login screen.
        Steps.typeLogin(again, "13800000001", "123456");
        assertEquals(StudentMainActivity.class, Host.next(10000).getClass());
        // A LoadingDialog whose base context is the new login activity shows that the dialog was
        // raised by the new screen, not by the finished one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog
                && ((ContextWrapper) d.getContext()).getBaseContext() == again));
    }

    // ---- helpers ----

    /** Clicks the main screen's settings control. */
    private static Activity openSettings(Activity main) {
        main.findViewById(R.id.tv_setting).performClick();
        Activity settings = Host.next(2000);
        assertEquals(SettingActivity.class, settings.getClass());
        Host.run(200);
        return settings;
    }

    private static void click(Activity activity, int id) {
        View shown = null;
        // Several touchables may share the id; the last visible one wins, and none visible fails
        // the test.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == id && v.isShown()) {
                shown = v;
            }
        }
        assertNotNull(shown);
        shown.performClick();
        Host.run(500);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app keeps the server URL once built; a server started again listens on another port. */
    private static void forgetServerUrl() throws Exception {
        Steps.clearStatic(ApiConfig.class, "serverUrlCache");
    }

    private static String sessionCookie() {
        for (HttpCookie cookie : NoHttp.getCookieManager().getCookieStore().getCookies()) {
            if (cookie.getName().equals(BackendServer.SESSION_COOKIE)) {
                return cookie.getValue();
            }
        }
        throw new AssertionError("no session cookie");
    }

    private static String courseListWith(String session) throws Exception {
        // The URL is built from ApiConfig's cached server address, so it targets the current
        // server.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.buildUrl("courseList")).openConnection();
        c.setRequestProperty("Cookie", BackendServer.SESSION_COOKIE + "=" + session);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

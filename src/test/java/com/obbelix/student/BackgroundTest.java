/*
 * Drives the app end to end under Robolectric against a BackendServer and checks its background
 * work. That work covers event batches and logs, which go up to the server or wait in junjun_
 * files until it is back, plus crash logging, opened push notifications, the update and class-info
 * checks, the installer hand-off, and the web and permission screens. startServer puts the phone
 * on a connected Wi-Fi network and starts a server; stopServer ends it. Tests that stop the server
 * mid-way put a new one into the same field. The app moves forward only through Host.run and the
 * await helpers built on it.
 */
package com.obbelix.student;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.au.util.Md5Util;
import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.activity.CommonWebActivity;
import com.obbelix.student_lib.activity.CommonX5WebActivity;
import com.obbelix.student_lib.activity.PermissionActivity;
import com.obbelix.student_lib.bean.UpdateBean;
import com.obbelix.student_lib.callback.UpdateCallback;
import com.obbelix.student_lib.course.ClassInfoLoader;
import com.obbelix.student_lib.course.UpdateChecker;
import com.obbelix.student_lib.log.CrashHandler;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.DownloadPaths;
import com.obbelix.student_lib.web.UploadHelper;
import com.obbelix.student_lib.config.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * The Robolectric application of the running test, used for system services, storage
     * directories and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that stop the server put a new instance here, so stopServer always stops whichever one
     * was started last.
     */
    private BackendServer server;

    /** The phone is on Wi-Fi and the server is up. */
    @Before
    public void startServer() throws Exception {
        // The shadowed connectivity service reports a connected Wi-Fi network, so the app sees
        // itself online from the start of every test.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the app (for up to 5 minutes) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        // 600 steps of 500 ms make the five minutes. The loop stops early once the condition
        // holds. The condition is then read once more, so the assertion reports the state after
        // the last step, with what as its message.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Host.run(500);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the app until the server has a request to path whose params pass the check. */
    private void awaitRequest(String path, Predicate<Map<String, String>> check) {
        // Every request the server has received so far is scanned, so a request made before this
        // call also counts. The path must match exactly, and check sees only that request's
        // parameters.
        await("a request to " + path, () -> server.received().stream()
                .anyMatch(r -> r.path().equals(path) && check.test(r.params())));
    }

    private static File[] savedFiles(File dir) {
        // Only files whose names start with junjun_ are counted, so other files in the same
        // directory never satisfy a test.
        File[] files = dir.listFiles((d, name) -> name.startsWith("junjun_"));
        // listFiles gives null when the directory is missing or unreadable. Returning an empty
        // array lets callers test length and index kept[0] without a null check.
        return files == null ? new File[0] : files;
    }

    /**
     * Events of a log-in tried while the server is down are kept on disk when the app is quit, and
     * reach the server on the next start, before those of the screens that follow.
     */
    @Test
    public void eventsWaitOnDiskUntilTheServerIsBack() throws Exception {
        // The server is down before the app starts, so the login tried next cannot reach it and
        // its events can only be kept on disk.
        server.stop();
        Activity login = Steps.start();
        Steps.typeLogin(login, "13800000001", "123456");
        // Gives the failed login a second to finish before the back key asks to quit.
        Host.run(1000);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The right button of the dialog raised by back confirms quitting. Kept event files are
        // looked for only after the quit.
        Steps.lastDialog().findViewById(R.id.comm_dialog_right_btn).performClick();
        File[] kept = savedFiles(AppStorage.getEventDir(app));
        assertTrue(kept.length > 0);

        // A fresh server, so the requests checked below are only those made after the restart.
        server = BackendServer.start();
        Steps.login("13800000001", "123456");
        // Asks ReportManager to send what it holds now instead of waiting.
        ReportManager.flush();
        // Judging by these checks, data3 carries event names and data1 the user fields. The kept
        // login_fail must arrive, and so must the new start's login_success carrying uid 10001.
        awaitRequest("/api/event_upload", p -> p.get("data3").contains("login_fail"));
        awaitRequest("/api/event_upload", p -> p.get("data3").contains("login_success")
                && p.get("data1").contains("\"uid\":\"10001\""));
        // The first file listed before the restart must be removed once its batch has gone up.
        await("the kept batch deleted once sent", () -> !kept[0].exists());
    }

    /**
     * While a student is logged in the log goes up (a log the server refuses is not taken for
     * sent); with the server down it is kept in a file, which goes up on the next start.
     */
    @Test
    public void logsGoUpOrWaitInFiles() throws Exception {
        // Logging in as the seed student with uid 10001 writes log lines. One of them contains "no
        // cached user", and the flush below sends it with that uid.
        Steps.login("13800000001", "123456");
        Logger.flush();
        awaitRequest("/api/log_upload", p -> p.get("file").contains("no cached user") && p.get("uid").equals("10001"));
        // The server refuses these four bytes sent as memory_log to the configured log_upload
        // address. uploadBytes then answers false, so this upload is not counted as sent.
        assertFalse(UploadHelper.uploadBytes(ApiConfig.getConfigValue("log_upload"), "AAAA".getBytes(), "memory_log"));

        // With the server down, the log of the next start has nowhere to go and must land as a
        // file in the log directory.
        server.stop();
        Steps.start();
        Logger.flush();
        await("a kept log file", () -> savedFiles(AppStorage.getLogDir(app)).length > 0);
        // The first kept file is remembered so its deletion can be awaited after the restart.
        File kept = savedFiles(AppStorage.getLogDir(app))[0];

        server = BackendServer.start();
        // Released before the new start; the kept file is then expected to go up during that start
        // without another flush.
        Logger.release();
        Steps.start();
        await("the kept file sent", () -> !kept.exists());
        // The kept file's upload is recognised by a line of its content rather than by its name.
        awaitRequest("/api/log_upload", p -> p.get("file").contains("cookie un-expire"));
    }

    /** A crash is logged, and handed on to the handler that was there before. */
    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        Steps.login("13800000001", "123456");
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before CrashHandler.init, so it is the earlier
        // handler the crash must be handed on to. The test depends on this order.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("pen lost");
            });
            crashing.start();
            // join returns only after the thread has ended. The uncaught-exception handler runs on
            // that thread before it ends, so handedOn is filled before the assertion.
            crashing.join();
        } finally {
            // Clears the process-wide default handler, whichever was set last, so neither the
            // recording lambda nor the crash handler carries into later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals("pen lost", handedOn.get(0).getMessage());
        Logger.flush();
        // The crash is expected in the uploaded log as the exception's class name followed by its
        // message.
        awaitRequest("/api/log_upload", p -> p.get("file").contains("IllegalStateException: pen lost"));
    }

    /** An opened notification opens the main screen, unless the push switch is off. */
    @Test
    public void openedPushOpensMainScreen() {
        // setPackage limits the broadcast to this app's receivers. Host.next(1000) gives the
        // activity started within that time, or null.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        assertEquals(StudentMainActivity.class, Host.next(1000).getClass());

        // With accept_push false under setting_prefs, the same broadcast must start no activity.
        Prefs.putBoolean("setting_prefs", "accept_push", false);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        assertNull(Host.next(1000));
    }

    /** The update check and the class-info check answer from the server. */
    @Test
    public void updateAndClassInfoAnswerFromServer() {
        // A second seed student, whose update and class-info answers are checked below.
        Steps.login("13800000003", "qwe789");
        List<UpdateBean.UpdateInfo> available = new ArrayList<>();
        // Only onUpdateAvailable records anything. A forced update or a dismissal would leave
        // available empty, and the await below would fail after five minutes.
        new UpdateChecker(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(UpdateBean.UpdateInfo updateInfo) {
                available.add(updateInfo);
            }

            @Override
            public void onForcedUpdate(UpdateBean.UpdateInfo updateInfo) {
            }

            @Override
            public void onUpdateDismissed() {
            }
        }).checkUpdate();
        List<String> classOn = new ArrayList<>();
        // The loader hands its answer to classOn.add.
        new ClassInfoLoader(classOn::add).loadClassInfo();
        // Both checks answer asynchronously, so the test waits until each has answered exactly
        // once.
        await("both answers", () -> available.size() == 1 && classOn.size() == 1);

        assertEquals("1.1.0", available.get(0).getLastVersion());
        assertTrue(available.get(0).getAppUrl().endsWith("/web/download.html"));
        assertEquals("c3001", classOn.get(0));
    }

    /** An update already downloaded goes to the installer as a content URI that it may read. */
    @Test
    public void downloadedUpdateGoesToTheInstaller() throws Exception {
        // External storage is marked mounted before DownloadPaths is asked for the APK path of
        // version 1.1.0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(DownloadPaths.getApkPath("1.1.0"));
        apk.getParentFile().mkdirs();
        // The bytes themselves do not matter. info carries the MD5 computed from this very file,
        // so the file matches what the update expects.
        Files.write(apk.toPath(), "apk".getBytes());
        UpdateBean.UpdateInfo info = new UpdateBean.UpdateInfo();
        info.setLastVersion("1.1.0");
        info.setMd5(Md5Util.calculateMd5(apk));
        // With no callback and a null second argument, updateBySelf is expected to pass the APK
        // already on disk straight to the installer.
        new UpdateChecker(null).updateBySelf(info, null);

        // The application shadow records started activities; the next one must be the install
        // intent.
        Intent install = shadowOf(app).getNextStartedActivity();
        // For version 1.1.0 the file JunJun1.1.0.apk is handed over as a content URI of the app's
        // file provider under download, not as a file path.
        assertEquals("content://com.obbelix.student.fileprovider/download/JunJun1.1.0.apk", install.getDataString());
        // Without this grant flag the installer could not read the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Each web screen shows its title and opens the page the server serves; the permission screen
     * asks for what is missing and, when it is refused, offers to quit.
     */
    @Test
    public void webAndPermissionScreens() {
        // Built from the running server's port, so both web screens load a page that this server
        // serves.
        String url = "http://127.0.0.1:" + server.port() + "/web/help.html";
        // The splash activity only serves as the context the screens below are started from.
        Activity splash = Host.launch();
        CommonWebActivity.start(splash, "Help", url);
        Activity web = Host.next(1000);
        assertTrue(Host.texts(web).contains("Help"));
        // The WebView is found by walking the window's view tree; its shadow records the URL it
        // last loaded.
        assertEquals(url, shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());

        // The X5 screen is checked the same way: title text and the last loaded URL of the WebView
        // in its tree.
        CommonX5WebActivity.start(splash, "Help", url);
        Activity x5 = Host.next(1000);
        assertTrue(Host.texts(x5).contains("Help"));
        assertEquals(url, shadowOf(findWebView(x5.getWindow().getDecorView())).getLastLoadedUrl());

        PermissionActivity.start(splash, 7, Manifest.permission.CAMERA);
        Activity permission = Host.next(1000);
        // The shadow records the last permission request; CAMERA must be the first permission
        // asked for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the screen's own request, using the request code it sent, with a refusal of
        // CAMERA.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // android.R.id.button2 is the negative button of the dialog shown after the refusal.
        Steps.lastDialog().findViewById(android.R.id.button2).performClick();
        Host.run(100);
        // Taking that button must end the screen with result code 1 for whoever started it.
        assertEquals(1, shadowOf(permission).getResultCode());
        assertTrue(permission.isFinishing());
    }

    /**
     * Depth-first search: the view itself, then each child in order. The first WebView met is
     * returned, and null means the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

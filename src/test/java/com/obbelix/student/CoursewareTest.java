/*
 * Checks the courseware screen for a finished lesson. A tap on the finished tab's courseware
 * button starts CourseWareActivity, which downloads the lesson's PDF from the BackendServer into
 * the courseware directory while showing progress. It then hands the file to ViewerActivity and
 * finishes. The server's request log counts downloads, so a second tap can show that the kept file
 * is reused. The second test starts the screen directly with intents built like the tab's, to
 * cover an empty URL, a file the server lacks, and back pressed mid-download.
 */
package com.obbelix.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obbelix.student.activity.CourseWareActivity;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.AppStorage;

import org.ebookdroid.ui.viewer.ViewerActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A finished lesson's courseware PDF: downloaded once, kept, and shown in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // These statics would otherwise keep the previous test's server URL and login screen, as
        // explained in EvaluationTest.
        Steps.clearStatic(ApiConfig.class, "serverUrlCache");
        Steps.clearStatic(LoginManager.class, "instance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsOnceThenOpensTheKeptFile() {
        Activity main = Steps.login("13800000001", "123456");
        // Row 0 of the finished tab is lesson c0901, whose saved file c0901.pdf is checked below.
        RecyclerView list = EvaluationTest.finishedTab(main);
        EvaluationTest.select(list, 0);
        View courseware = main.findViewById(R.id.tv_show_courseware);
        assertTrue(courseware.isEnabled());

        courseware.performClick();
        Activity download = Host.next(2000);
        assertEquals(CourseWareActivity.class, download.getClass());
        // Once the download completes, the download screen starts the viewer by itself, within
        // three seconds.
        Activity viewer = Host.next(3000);
        assertEquals(ViewerActivity.class, viewer.getClass());
        // The latest dialog is the progress dialog, whose tip ends at loading_progress followed by
        // 100%.
        assertEquals(download.getString(R.string.loading_progress) + "100%",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
        assertTrue(download.isFinishing());
        File pdf = new File(AppStorage.getCoursewareDir(main), "c0901.pdf");
        assertEquals(pdf.getPath(), viewer.getIntent().getData().getPath());
        // The viewer's first text reads the file name, the byte size of the saved file and the
        // page count, 3 here.
        assertEquals("c0901.pdf\n" + pdf.length() + " bytes, 3 pages", Host.texts(viewer).get(0));
        assertEquals(1, downloads("c0901"));

        // Second tap: both screens come up within 500 ms each and the server gets no new request,
        // so the file kept from the first tap is opened.
        courseware.performClick();
        assertEquals(CourseWareActivity.class, Host.next(500).getClass());
        assertEquals(ViewerActivity.class, Host.next(500).getClass());
        assertEquals(1, downloads("c0901"));
    }

    /** No URL, a URL the server does not have, and back while the download runs. */
    @Test
    public void noUrlAFailedDownloadAndBackEndTheScreenWithoutAFile() {
        Activity main = Steps.login("13800000001", "123456");
        RecyclerView list = EvaluationTest.finishedTab(main);
        // Row 3 is lesson c0904, which has no courseware, so its button is disabled. The screen is
        // then started with the empty URL the tab would pass.
        EvaluationTest.select(list, 3);
        assertFalse(main.findViewById(R.id.tv_show_courseware).isEnabled());
        Activity none = Host.start(intent(main, "c0904", ""));
        assertTrue(none.isFinishing());
        assertEquals(main.getString(R.string.courseware_url_empty), toast());

        // The server has no file at this URL. After the failed download the screen ends with the
        // error toast and leaves no c0999.pdf behind.
        Activity missing = Host.start(intent(main, "c0999", ApiConfig.getServerUrl() + "/files/courseware/c0999.pdf"));
        Host.run(1500);
        assertTrue(missing.isFinishing());
        assertEquals(main.getString(R.string.courseware_download_error), toast());
        assertFalse(new File(AppStorage.getCoursewareDir(main), "c0999.pdf").exists());

        Activity cancelled;
        // Start and back both happen while the test holds the server's monitor, so the download
        // cannot be answered before back is pressed.
        synchronized (server) { // the server waits until back was pressed
            cancelled = Host.start(intent(main, "c0902", ApiConfig.getServerUrl() + "/files/courseware/c0902.pdf"));
            cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // No viewer may start after the cancelled download, and no c0902.pdf may be left.
        assertNull(Host.next(1500));
        assertTrue(cancelled.isFinishing());
        assertFalse(new File(AppStorage.getCoursewareDir(main), "c0902.pdf").exists());
    }

    // ---- helpers ----

    /** The intent the finished tab builds for a lesson's courseware. */
    private static Intent intent(Activity main, String courseId, String url) {
        // course_id also names the saved file, so c0901 is saved as c0901.pdf in the courseware
        // directory.
        return new Intent(main, CourseWareActivity.class).putExtra("course_id", courseId).putExtra("courseware_url", url);
    }

    private long downloads(String courseId) {
        // Counts every request to the lesson's PDF path, so any retry would also count.
        return server.received().stream().filter(r -> r.path().equals("/files/courseware/" + courseId + ".pdf")).count();
    }

    private static String toast() {
        // The app's toasts use their own view, so the text is read from its comm_tip_msg_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.comm_tip_msg_tv)).getText().toString();
    }
}

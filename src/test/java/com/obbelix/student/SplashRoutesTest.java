/*
 * Checks where the splash sends a student who logged in during setup, counting the /login requests
 * the server received. With the session still live, the main screen opens with no new login; with
 * the session cleared and the LoginManager reset, the splash logs in again with the stored
 * password.
 */
package com.obbelix.student;

import android.app.Activity;

import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.web.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash's routes for a student who logged in before. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        Steps.login("13800000001", "123456");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private long logins() {
        // Includes setup's login, so 1 means no login after it.
        return server.received().stream().filter(r -> r.path().endsWith("/login")).count();
    }

    @Test
    public void validSessionOpensTheMainScreenAtOnce() {
        Activity next = Steps.start();
        assertEquals(StudentMainActivity.class, next.getClass());
        assertEquals(1, logins());
    }

    @Test
    public void expiredSessionWithAStoredStudentLogsInAgain() {
        HttpClient.clearSession();
        Steps.clearStatic(LoginManager.class, "instance");
        Activity splash = Host.launch();
        Activity next = Host.next(5000);
        assertEquals(StudentMainActivity.class, next.getClass());
        assertTrue("the splash is left", splash.isFinishing());
        // A second login has happened. A single distinct passwd value shows that both logins sent
        // the same password.
        assertEquals(2, logins());
        assertEquals("the stored password is sent again", 1, server.received().stream()
                .filter(r -> r.path().endsWith("/login")).map(r -> r.params().get("passwd")).distinct().count());
    }
}

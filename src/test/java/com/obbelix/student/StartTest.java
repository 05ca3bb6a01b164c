/*
 * Checks the very first launch with nothing stored: the application class, the splash cover, the
 * wait for its fade and the route to the login screen.
 */
package com.obbelix.student;

import android.app.Activity;
import android.os.SystemClock;

import com.obbelix.login.activity.LoginActivity;
import com.obbelix.student.activity.CoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A first start: the application sets up, the splash fades, and with no stored student the login screen opens. */
    @Test
    public void firstStartRoutesFromSplashToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StudentApplication);
        // Taken before launch, so the 3000 ms bound covers launch, the fade and routing together.
        long start = SystemClock.uptimeMillis();
        Activity splash = Host.launch();
        assertEquals(CoverActivity.class, splash.getClass());

        Activity login = Host.next(2000);
        assertTrue("routing waits for the 3 s fade", SystemClock.uptimeMillis() - start >= 3000);
        assertNotNull(login);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        // The login screen is shown with its login label.
        assertTrue(Host.texts(login).contains(login.getString(R.string.login)));
    }
}

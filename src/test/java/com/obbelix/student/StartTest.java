package com.obbelix.student;

import android.app.Activity;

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
        Activity splash = Host.launch();
        assertEquals(CoverActivity.class, splash.getClass());

        assertEquals("nothing routes before the fade ends", null, Host.next(2000));
        Activity login = Host.next(2000);
        assertNotNull(login);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        assertTrue(Host.texts(login).contains(login.getString(R.string.login)));
    }
}

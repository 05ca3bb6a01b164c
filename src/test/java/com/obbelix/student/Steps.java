/*
 * Drives the app under Robolectric through Host the way a user would. start() clears the login
 * singleton, launches the launcher activity and returns the activity the splash routes to. login()
 * builds on start() by filling the login form and waiting for the main screen. The remaining
 * helpers read what the app left behind: the latest toast or dialog, the texts on a screen, and a
 * polling wait.
 */
package com.obbelix.student;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelix.login.activity.LoginActivity;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.login.LoginManager;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the way to a screen, shared by the tests. */
public final class Steps {
    private Steps() {
    }

    /**
     * Starts the app, as a new process would (the login singleton from an earlier start is gone),
     * and waits on the splash until it routes.
     */
    public static Activity start() {
        // Runs before Host.launch so that the launched activities see no instance left from an
        // earlier start in the same JVM.
        clearStatic(LoginManager.class, "instance");
        Host.launch();
        // Gives null when the splash starts no activity within 5000 ms.
        return Host.next(5000);
    }

    /** Types phone and password into the login screen and taps "Log in". */
    public static void typeLogin(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_input_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.et_input_psw)).setText(password);
        // performClick calls the click listener at once on this thread; what it starts is picked
        // up afterwards by the caller's Host.next.
        login.findViewById(R.id.tv_login).performClick();
    }

    /** From a first start, logs in as a seed student and returns the main screen. */
    public static StudentMainActivity login(String phone, String password) {
        Activity login = start();
        assertEquals(LoginActivity.class, login.getClass());
        typeLogin(login, phone, password);
        // Waits longer than start's 5000 ms, since logging in waits on a network answer.
        Activity main = Host.next(10000);
        assertEquals(StudentMainActivity.class, main.getClass());
        // Gives the main screen another 1000 ms of looper time before the test inspects it.
        Host.run(1000);
        return (StudentMainActivity) main;
    }

    /** The text of the last toast the app showed (its own layout holds one TextView). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast whose view is itself a TextView gives its text directly; otherwise the text is
        // read from the child comm_tip_msg_tv.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : ((TextView) view.findViewById(R.id.comm_tip_msg_tv)).getText().toString();
    }

    /** Empties a static field of the app, as a new process would have it. */
    public static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target is how a static field is set; a missing or final field ends as
            // IllegalStateException.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the screen shows the text. */
    public static boolean shows(Activity activity, String text) {
        // Matches whole entries only, so part of a longer label does not count.
        return Host.texts(activity).contains(text);
    }

    /** Runs the app until the condition holds (network answers come on the main looper). */
    public static void until(BooleanSupplier condition) {
        // Polls in 50 ms steps up to 10000 ms; a condition already true returns without running
        // the looper.
        for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 50) {
            Host.run(50);
        }
        // Makes a condition still false after the last step fail the test.
        assertTrue(condition.getAsBoolean());
    }
}

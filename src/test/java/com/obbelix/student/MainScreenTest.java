/*
 * Robolectric tests drive the student main screen on a fixed landscape tablet screen against a
 * BackendServer that is started before and stopped after each test, so every test begins with an
 * empty request log. Each test logs in through Steps, picks the pager's finished or upcoming page
 * by whether it holds the play button, and counts lessons through the adapter of the RecyclerView
 * inside that page's PullToRefreshRecyclerView. Pulls are built from raw touch events. The
 * server's recorded course-list requests show which pages of upcoming lessons were asked for, and
 * in what order.
 */
package com.obbelix.student;

import android.os.SystemClock;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student.ui.MainFragment;

import java.util.ArrayList;
import java.util.List;
import com.obbelix.student_lib.widget.RecyclerDivider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The qualifiers fix a 1024x768 dp landscape screen at mdpi, where one dp is one pixel, so the
 * pixel distances passed to pull match dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainScreenTest {
    /**
     * A fresh server per test; failedPagesKeepTheFinishedLessons also locks on it and stops it
     * partway through.
     */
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
     * Unwraps the pull-to-refresh widget to reach the list whose adapter holds the loaded lessons;
     * a page without prrv_course_list makes this throw NullPointerException.
     */
    private static RecyclerView list(View page) {
        return ((PullToRefreshRecyclerView) page.findViewById(R.id.prrv_course_list)).getRefreshableView();
    }

    /** The upcoming tab lists the student's own lessons; the finished tab shows the selected lesson's details. */
    @Test
    public void listsUpcomingAndFinishedLessons() {
        StudentMainActivity main = Steps.login("13800000001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);

        // page(pager, false) picks the child without a play button, which is the upcoming tab.
        RecyclerView upcoming = list(page(pager, false));
        assertEquals(4, upcoming.getAdapter().getItemCount());
        assertFalse("another student's lesson", Steps.shows(main, "现在完成时"));

        // The finished tab is selected before it is read; the wait gives its lessons time to load.
        pager.setCurrentItem(1);
        Host.run(1000);
        RecyclerView done = list(page(pager, true));
        assertEquals(6, done.getAdapter().getItemCount());
        // The detail panel's teacher text first shows the first finished lesson's teacher, then
        // follows the tapped item.
        TextView teacher = (TextView) page(pager, true).findViewById(R.id.tv_teacher);
        assertTrue(teacher.getText().toString().contains("陈老师"));

        done.getChildAt(1).performClick();
        Host.run(500);
        assertTrue(teacher.getText().toString().contains("刘老师"));

        // The list's divider, drawing its strips to the right of the items (1), makes room there.
        Rect room = new Rect();
        // Passing 1, 2, 0 must give only a right offset equal to the 2, so the expected rect is
        // (0, 0, 2, 0); the state argument is null.
        new RecyclerDivider(main, 1, 2, 0).getItemOffsets(room, done.getChildAt(0), done, null);
        assertEquals(new Rect(0, 0, 2, 0), room);
    }

    /**
     * A later page that fails to load (the network drops) keeps the loaded lessons; play, tapped
     * while a pull-down refresh loads (its spinner put away), does nothing.
     */
    @Test
    public void failedPagesKeepTheFinishedLessons() {
        StudentMainActivity main = Steps.login("13800000001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        pager.setCurrentItem(1);
        View page = page(pager, true);
        // The list must hold all six lessons before the pull, so the later count of six proves
        // nothing was lost.
        Steps.until(() -> list(page).getAdapter().getItemCount() == 6);
        synchronized (server) { // the server answers once the play button was tapped
            // A positive dy drags down from the list's middle and starts a refresh; the list then
            // empties to 0 while the held server has not yet answered.
            pull(page, 300);
            Steps.until(() -> list(page).getAdapter().getItemCount() == 0);
            // Cancelling the newest dialog puts the spinner away, so the play tap lands while the
            // refresh is still pending.
            Steps.lastDialog().cancel();
            page.findViewById(R.id.iv_play).performClick();
        }
        // Once the block exits and the server replies, the list is back to six, so the tap changed
        // nothing.
        Steps.until(() -> !refreshing(page));
        assertEquals(6, list(page).getAdapter().getItemCount());

        // With the server down, an upward pull from the list's end asks for another page, which
        // fails; the six loaded lessons must stay.
        server.stop();
        pull(page, -300);
        Steps.until(() -> !refreshing(page));
        assertEquals(6, list(page).getAdapter().getItemCount());
    }

    /** Leaving the main screen and coming back asks for the first page of upcoming lessons again. */
    @Test
    public void returningReloadsTheFirstUpcomingPage() {
        Steps.login("13800000001", "123456");
        // A second main activity is built after login, and its first load gives the baseline.
        ActivityController<StudentMainActivity> screen = Robolectric.buildActivity(StudentMainActivity.class).setup();
        View page = page((ViewPager) screen.get().findViewById(R.id.vp_content), false);
        Steps.until(() -> list(page).getAdapter().getItemCount() == 4);
        // Snapshot of the cur_page values so far; later indexes count from its size. If it holds
        // 3, entry 3 must be the load-more request ("2") and entry 4 the reload after returning
        // ("1").
        List<String> pages = upcomingPages();
        pull(page, -300);
        Steps.until(() -> upcomingPages().size() > pages.size());
        assertEquals("2", upcomingPages().get(pages.size()));
        // Pausing and stopping, then restarting and resuming, must ask for page 1 again rather
        // than continue from page 2.
        screen.pause().stop();
        screen.restart().resume();
        Steps.until(() -> upcomingPages().size() > pages.size() + 1);
        assertEquals("1", upcomingPages().get(pages.size() + 1));
    }

    /** The main screen rebuilt (turned, say) shows its own tabs and finds their lessons. */
    @Test
    public void rebuiltMainScreenKnowsItsLessons() {
        Steps.login("13800000001", "123456");
        ActivityController<StudentMainActivity> screen = Robolectric.buildActivity(StudentMainActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change does; the waits
        // let each instance load.
        Host.run(1000);
        screen.recreate();
        Host.run(1000);
        View page = page((ViewPager) screen.get().findViewById(R.id.vp_content), false);
        Steps.until(() -> list(page).getAdapter().getItemCount() == 4);
        // The fragment is looked up by tag in the rebuilt activity, and it must still place lesson
        // c1001 on tab 1.
        MainFragment lists = (MainFragment) screen.get().getSupportFragmentManager().findFragmentByTag("MainFragment");
        assertEquals(1, lists.findTabPosition("c1001"));
    }

    /** The pages of upcoming lessons the server was asked for, in order. */
    private List<String> upcomingPages() {
        // Keeps only course-list requests, in arrival order, taking each one's cur_page parameter.
        List<String> pages = new ArrayList<>();
        for (BackendServer.Received r : server.received()) {
            if (r.path().equals("/api/courseList")) {
                pages.add(r.params().get("cur_page"));
            }
        }
        return pages;
    }

    private static boolean refreshing(View page) {
        // True while the widget shows a refresh or a load-more in progress.
        return ((PullToRefreshRecyclerView) page.findViewById(R.id.prrv_course_list)).isRefreshing();
    }

    /** Drags a page's list by dy pixels (down when positive, up from its end) and lets go, as a finger does. */
    private static void pull(View page, float dy) {
        View view = page.findViewById(R.id.prrv_course_list);
        // For an upward drag the list first scrolls to its last item, because only a drag at the
        // end asks for more.
        if (dy < 0) {
            list(page).scrollToPosition(list(page).getAdapter().getItemCount() - 1);
            Host.run(100);
        }
        // All events share down time t. Ten moves 10 ms apart spread dy evenly: with dy = 300 the
        // finger moves 30, 60, ... 300 pixels below centre, then lifts at t + 110.
        long t = SystemClock.uptimeMillis();
        // Starting at the view's centre keeps the drag inside it.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The pager's page of finished lessons (it has the detail panel) or of upcoming ones. */
    private static View page(ViewPager pager, boolean finished) {
        // Only children the pager has already created are searched; a page not built yet raises
        // the AssertionError below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((child.findViewById(R.id.iv_play) != null) == finished) {
                return child;
            }
        }
        throw new AssertionError("no such page");
    }
}

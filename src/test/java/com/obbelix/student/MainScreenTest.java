package com.obbelix.student;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.widget.RecyclerDivider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainScreenTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RecyclerView list(View page) {
        return ((PullToRefreshRecyclerView) page.findViewById(R.id.prrv_course_list)).getRefreshableView();
    }

    /** The upcoming tab lists the student's own lessons; the finished tab shows the selected lesson's details. */
    @Test
    public void listsUpcomingAndFinishedLessons() {
        StudentMainActivity main = Steps.login("13800000001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);

        RecyclerView upcoming = list(page(pager, false));
        assertEquals(4, upcoming.getAdapter().getItemCount());
        assertFalse("another student's lesson", Steps.shows(main, "现在完成时"));

        pager.setCurrentItem(1);
        Host.run(1000);
        RecyclerView done = list(page(pager, true));
        assertEquals(6, done.getAdapter().getItemCount());
        TextView teacher = (TextView) page(pager, true).findViewById(R.id.tv_teacher);
        assertTrue(teacher.getText().toString().contains("陈老师"));

        done.getChildAt(1).performClick();
        Host.run(500);
        assertTrue(teacher.getText().toString().contains("刘老师"));

        // The list's divider, drawing its strips to the right of the items (1), makes room there.
        Rect room = new Rect();
        new RecyclerDivider(main, 1, 2, 0).getItemOffsets(room, done.getChildAt(0), done, null);
        assertEquals(new Rect(0, 0, 2, 0), room);
    }

    /** The pager's page of finished lessons (it has the detail panel) or of upcoming ones. */
    private static View page(ViewPager pager, boolean finished) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((child.findViewById(R.id.iv_play) != null) == finished) {
                return child;
            }
        }
        throw new AssertionError("no such page");
    }
}

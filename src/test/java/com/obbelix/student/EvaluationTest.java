/*
 * Checks the evaluation screen end to end. The main screen's finished tab starts
 * EvaluationActivity for a lesson, which loads that lesson from the BackendServer and shows the
 * ability, pass or impression form. Submit is enabled only once the required ratings are given,
 * and submitting posts what was chosen, which the server keeps by course id. finishedTab and
 * select are shared with CoursewareTest. rate and chip tap children of rating bars and option rows
 * by position, so the tests depend on that child order.
 */
package com.obbelix.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.student.activity.EvaluationActivity;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student.ui.CourseCompleteFragment;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluating a finished lesson of seed student 13800000001: the server's check points choose the
 * form, submit waits for a complete form, and the server keeps what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Robolectric keeps the app's classes between tests: the server URL built for the last
        // test's server, and the login manager holding the last test's login screen
        Steps.clearStatic(ApiConfig.class, "serverUrlCache");
        Steps.clearStatic(LoginManager.class, "instance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Regular lesson no. 3 (ability form), from the finished tab and back to it. */
    @Test
    public void abilityFormFromTheFinishedTab() {
        Activity main = Steps.login("13800000001", "123456");
        RecyclerView list = finishedTab(main);
        View evaluate = main.findViewById(R.id.tv_evaluation);
        // Row 0 is lesson c0901, regular lesson no. 3; selecting it shows the evaluate button.
        select(list, 0);
        assertTrue(evaluate.isShown());

        evaluate.performClick();
        Activity eval = Host.next(2000);
        assertEquals(EvaluationActivity.class, eval.getClass());
        // Gives the screen time to load the lesson and build its form before its views are looked
        // up.
        Host.run(1000);
        View submit = eval.findViewById(R.id.tv_submit);
        // Submit stays off after the ability rating alone and comes on only once experience is
        // rated too. The detail ratings that follow are optional.
        assertFalse(submit.isEnabled());
        rate(eval, R.id.crb_ability, 4);
        assertFalse(submit.isEnabled());
        rate(eval, R.id.crb_experience, 5);
        assertTrue(submit.isEnabled());
        // Only options 1 and 3 are rated, so the stored teacher_detail is [3,0,5], with the
        // unrated option 2 counting as 0.
        rate(eval, R.id.crb_ability_opt1, 3);
        rate(eval, R.id.crb_ability_opt3, 5);
        assertTrue(Host.texts(eval).contains("Excellent"));
        // Chip 1 of the experience options is Fun, and it becomes the only course_label sent.
        String label = chip(eval, R.id.ll_exp_opts, 1);
        assertEquals("Fun", label);

        submit.performClick();
        Host.run(1000);
        assertTrue(eval.isFinishing());
        // The server's stored evaluation for c0901 holds the lesson number beside the form
        // content.
        JSONObject stored = server.evaluation("c0901");
        assertEquals(3, stored.getIntValue("course_no"));
        assertEquals(JSON.parseObject("{teacher_star:4, teacher_detail:[3,0,5], course_star:5, course_label:['Fun']}"),
                stored.getJSONObject("eval_content"));

        // Delivers the screen's result to main. From then on the row counts as evaluated, and the
        // button stays hidden even after moving to row 1 and back.
        backWithResult(main, eval);
        assertFalse(evaluate.isShown());
        select(list, 1);
        select(list, 0);
        assertFalse(evaluate.isShown());
    }

    /** Regular lesson no. 5: one rating row per check point, all of them needed. */
    @Test
    public void passFormNeedsEveryCheckPoint() {
        Activity main = Steps.login("13800000001", "123456");
        // Row 4 is c0905, regular lesson no. 5, whose form has one rating row per check point,
        // three here.
        select(finishedTab(main), 4);
        main.findViewById(R.id.tv_evaluation).performClick();
        Activity eval = Host.next(2000);
        Host.run(1000);
        ViewGroup passes = (ViewGroup) eval.findViewById(R.id.ll_pass_body);
        assertEquals(3, passes.getChildCount());
        assertTrue(Host.texts(eval).contains("关卡2：阅读理解"));
        View submit = eval.findViewById(R.id.tv_submit);

        // Rows 0 and 2 are rated first; submit stays off until the middle row is rated as well.
        rate(passes.getChildAt(0).findViewById(R.id.crb_rating), 5);
        rate(passes.getChildAt(2).findViewById(R.id.crb_rating), 3);
        assertFalse(submit.isEnabled());
        rate(passes.getChildAt(1).findViewById(R.id.crb_rating), 4);
        assertTrue(submit.isEnabled());
        ((EditText) eval.findViewById(R.id.et_remark)).setText("多讲古诗");
        submit.performClick();
        Host.run(1000);

        assertTrue(eval.isFinishing());
        // point_star follows row order, not rating order: 5, 4, 3 for rows 0, 1, 2, although row 1
        // was rated last.
        assertEquals(JSON.parseObject("{eval_remark:'多讲古诗', point_star:[5,4,3]}"),
                server.evaluation("c0905").getJSONObject("eval_content"));
    }

    /**
     * A test review gets the impression form, whose options follow the stars; an open lesson (its
     * button hidden in the list) gets no form and nothing to submit.
     */
    @Test
    public void impressionFormForATestReviewAndNoFormForAnOpenLesson() {
        Activity main = Steps.login("13800000001", "123456");
        // c0904 is opened directly. None of the three form stubs is inflated, so each lookup still
        // finds a ViewStub.
        Activity open = evaluate(main, "c0904");
        for (int stub : new int[]{R.id.vs_eval_paid_1, R.id.vs_eval_paid_2, R.id.vs_eval_test_analysis}) {
            assertTrue(open.findViewById(stub) instanceof ViewStub);
        }
        assertFalse(open.findViewById(R.id.tv_submit).isEnabled());
        // ctb_menu ends the screen without sending anything; the final check finds no evaluation
        // stored for c0904.
        open.findViewById(R.id.ctb_menu).performClick();
        assertTrue(open.isFinishing());

        Activity eval = evaluate(main, "c0906");
        View submit = eval.findViewById(R.id.tv_submit);
        // At two stars the first chip is Too hard. Rating four replaces the options, and the
        // earlier choice is dropped, since course_label ends up holding only Useful.
        rate(eval, R.id.crb_experience, 2);
        assertEquals("Too hard", chip(eval, R.id.ll_exp_opts, 0));
        rate(eval, R.id.crb_experience, 4);
        // Experience alone is not enough; the impression rating is required as well.
        assertFalse(submit.isEnabled());
        rate(eval, R.id.crb_impression, 5);
        assertTrue(submit.isEnabled());
        assertEquals("Useful", chip(eval, R.id.ll_exp_opts, 1));
        assertEquals("Patient", chip(eval, R.id.ll_imp_opts, 0));
        ((EditText) eval.findViewById(R.id.et_exp_advice)).setText("讲评很清楚");
        submit.performClick();
        Host.run(1000);

        assertTrue(eval.isFinishing());
        JSONObject stored = server.evaluation("c0906");
        // course_no is 0 for this test review, against 3 for regular lesson c0901. teacher_content
        // is empty because no impression text was typed.
        assertEquals(0, stored.getIntValue("course_no"));
        assertEquals(JSON.parseObject("{course_star:4, course_label:['Useful'], course_content:'讲评很清楚',"
                        + " teacher_star:5, teacher_label:['Patient'], teacher_content:''}"),
                stored.getJSONObject("eval_content"));
        assertNull(server.evaluation("c0904"));
    }

    // ---- helpers ----

    /** Opens the finished-lessons tab and returns its list once loaded. */
    static RecyclerView finishedTab(Activity main) {
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        // Lets the second page load before its fragments are searched.
        Host.run(1000);
        // The tab is a child fragment of one of the main screen's pages, so each page's child
        // fragment manager is searched.
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (tab instanceof CourseCompleteFragment) {
                    return ((PullToRefreshRecyclerView) tab.getView().findViewById(R.id.prrv_course_list)).getRefreshableView();
                }
            }
        }
        // Reached when no CourseCompleteFragment is attached yet.
        throw new AssertionError("no finished tab");
    }

    /** Taps the row at position. */
    static void select(RecyclerView list, int position) {
        // Scrolling first lays the row out. findViewHolderForAdapterPosition gives null for a row
        // that is not laid out, and the click would then fail.
        list.scrollToPosition(position);
        Host.run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.run(100);
    }

    /** The evaluation screen as the finished tab starts it for courseId, once its form is shown. */
    private static Activity evaluate(Activity main, String courseId) {
        // Started the way the tab starts it, with only the course_id extra.
        Activity eval = Host.start(new Intent(main, EvaluationActivity.class).putExtra("course_id", courseId));
        Host.run(1000);
        return eval;
    }

    /** Hands the finished evaluation screen's result back to the screen that started it. */
    private static void backWithResult(Activity main, Activity eval) {
        // receiveResult finds main's pending request by the intent eval was started with, then
        // hands main the code and data that eval set.
        shadowOf(main).receiveResult(eval.getIntent(), shadowOf(eval).getResultCode(), shadowOf(eval).getResultIntent());
        Host.run(100);
    }

    /** Taps the n-th star of a rating bar. */
    private static void rate(Activity activity, int barId, int stars) {
        // Stars count from 1, so rating 4 taps child 3 of the bar.
        rate(activity.findViewById(barId), stars);
    }

    private static void rate(View bar, int stars) {
        ((ViewGroup) bar).getChildAt(stars - 1).performClick();
    }

    /** Taps the n-th option chip of a row and returns its text. */
    private static String chip(Activity activity, int rowId, int index) {
        // index counts from 0. The chip is tapped before its text is returned, so reading a label
        // also selects it.
        TextView chip = (TextView) ((ViewGroup) activity.findViewById(rowId)).getChildAt(index);
        chip.performClick();
        return chip.getText().toString();
    }
}

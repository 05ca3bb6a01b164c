/*
 * Hosts the main fragment and switches fragments on URI commands. onCreate shows MainFragment,
 * gives it a pen manager and registers on EventBus; onDestroy unregisters and releases that
 * manager. Fragments reach onUriSelected and onCourseSelected through FragmentCallback, and a
 * StartClassEvent from the bus enters the same onUriSelected path. A second pen manager exists
 * only while a class is shown, from gotoPlay until a back, end or exception command pops the
 * class.
 */
package com.obbelix.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.courseplay.playback.CoursePlayFragment;
import com.obbelix.courseplay.playback.HistoryPlayBackFragment;
import com.obbelix.courseplay.playback.ShowAllCourseFragment;
import com.obbelix.student.R;
import com.obbelix.student.bean.StartClassEvent;
import com.obbelix.student.ui.MainFragment;
import com.obbelix.student.ui.UploadFragment;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.ble.BlePenManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 主页面: hosts the lesson lists and takes the commands their fragments send.
 */
public class StudentMainActivity extends BaseActivity implements FragmentCallback {
    /**
     * Created in onCreate and released in onDestroy, it serves MainFragment for the whole life of
     * the activity.
     */
    private BlePenManager penManager;
    /** Hands the connected pen's dots to the class while it is shown. */
    private BlePenManager classPenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        MainFragment mainFragment = new MainFragment();
        showFragment(mainFragment, false);
        penManager = new BlePenManager(this, mainFragment);
        penManager.init();
        EventBus.getDefault().register(this);
    }

    /**
     * The layout's settings control (tv_setting) calls this.
     */
    public void openSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the release below, so no bus event can start a class during teardown.
        EventBus.getDefault().unregister(this);
        penManager.release();
        super.onDestroy();
    }

    public boolean isPenConnected() {
        return penManager.getConnectedDevice() != null;
    }

    /**
     * The pen check was finished or closed before a class: the class starts as from its start button.
     */
    @Subscribe
    public void onStartClass(StartClassEvent event) {
        // event.fgUri needs the same query form the fragments send, e.g.
        // command=gotoPlay&course_id=42, which starts the class for course 42.
        onUriSelected(Uri.parse(event.fgUri));
    }

    @Override
    public void onUriSelected(Uri uri) {
        // The literals are compared on their own side, so a URI without a command gives null,
        // matches nothing and changes nothing.
        String command = uri.getQueryParameter("command");
        if ("gotoPlay".equals(command)) {
            CoursePlayFragment fragment = CoursePlayFragment.newInstance(uri.getQueryParameter("course_id"));
            showFragment(fragment, true);
            // The class fragment gets its own pen manager, separate from the main one, so its dots
            // go to the class while it is shown.
            classPenManager = new BlePenManager(this, fragment);
            classPenManager.init();
        } else if ("goUpLoad".equals(command)) {
            // added over the class, which goes on beneath it
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, UploadFragment.newInstance(), UploadFragment.class.getSimpleName())
                    .addToBackStack(UploadFragment.class.getSimpleName()).commit();
        } else if ("gobackFromPlay".equals(command) || "courseEnd".equals(command) || "courseException".equals(command)) {
            // Pops the class off the back stack; the class pen manager is released and cleared so
            // the next gotoPlay makes a fresh one and a repeated back command finds nothing to
            // release.
            getSupportFragmentManager().popBackStack();
            if (classPenManager != null) {
                classPenManager.release();
                classPenManager = null;
            }
        } else if ("gobackFromPlayBack".equals(command) || "gobackFromShowAllCourse".equals(command)) {
            // These screens were shown without a class pen manager, so only the back stack is
            // popped.
            getSupportFragmentManager().popBackStack();
        } else if ("showAllCourse".equals(command)) {
            showFragment(ShowAllCourseFragment.newInstance(uri.getQueryParameter("course_id")), true);
        } else if ("onFullScreen".equals(command)) {
            // Full screen is a window flag, so it holds across fragment changes until
            // onNotFullScreen clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if ("onNotFullScreen".equals(command)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        // Back goes to the current fragment first; only when it does not consume the key does the
        // activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.handleKeyBack(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCourseSelected(Uri uri, CourseCompleteListBean.CourseListDataBean.CourseBean courseBean) {
        // Only gotoPlayBack opens a screen; any other command here is ignored.
        if ("gotoPlayBack".equals(uri.getQueryParameter("command"))) {
            showFragment(HistoryPlayBackFragment.newInstance(courseBean), true);
        }
    }
}

/*
 * Base activity that keeps every live instance in a shared static list of weak references, swaps
 * fragments into the fl_content container, and owns a per-activity loading dialog. Back presses
 * pop the fragment back stack until one entry remains, then finish the activity; BaseFragment
 * reaches this through BackHandler. onStop works out whether the app has gone to the background
 * and throttles log and event flushes through timestamps that all instances share.
 */
package com.obbelix.student_lib.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.student_lib.R;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.ConfirmDialog;
import com.obbelix.student_lib.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements BackHandler {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private ConfirmDialog dialog;
    private LoadingDialog loadingDialog;
    /**
     * Static, so the 30 s and 20 s throttles in onStop apply across all activities; -1 lets the
     * first background stop always flush.
     */
    private static long lastStatsTime = -1;
    private static long lastEventTime = -1;
    /**
     * Starts true, so the first foreground stop of each instance records a boot event.
     */
    private boolean wasBackground = true;
    /**
     * Each activity adds itself in onCreate and removes itself in onDestroy; weak references let
     * finished activities be collected.
     */
    private static List<WeakReference<BaseActivity>> activityStack = new ArrayList<>();
    private WeakReference<BaseActivity> selfRef;

    public ConfirmDialog createDialog(String title, String msg, boolean hasPositiveButton) {
        dialog = new ConfirmDialog(this, title, msg, hasPositiveButton);
        return dialog;
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        // The simple class name is both the tag and the back-stack entry name, which is what
        // getCurrentFragment looks the fragment up by.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void setLoadingMessage(String msg) {
        if (loadingDialog != null && !isFinishing())
            loadingDialog.showMessage(msg);
    }

    public void finishAll() {
        // Index 0 is removed whether or not its activity is still alive, so the loop ends once the
        // list is empty; the later remove in each onDestroy then finds nothing.
        while (activityStack.size() > 0) {
            WeakReference<BaseActivity> entry = activityStack.get(0);
            if (entry != null && entry.get() != null) {
                entry.get().finish();
            }
            activityStack.remove(entry);
        }
    }

    public void showLoading() {
        if (loadingDialog != null && !isFinishing())
            loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && !isFinishing())
            loadingDialog.dismiss();
    }

    /**
     * Returns null when the back stack is empty or the top entry's name matches no fragment;
     * fragments shown without addToBackStack are never found here.
     */
    protected BaseFragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = null;
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 0) {
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(size - 1).getName());
        }
        return fragment;
    }

    @Override
    public void handleBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentSize = fragmentManager.getBackStackEntryCount();
        // With two entries, popping returns to the first; with one or none the activity finishes
        // rather than leaving an empty container.
        if (fragmentSize > 1) {
            fragmentManager.popBackStack();
        } else {
            finishActivity();
        }
    }

    public void finishActivity() {
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        selfRef = new WeakReference<>(this);
        activityStack.add(selfRef);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(selfRef);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        String topPackage = UiUtils.getTopPackageName(getApplicationContext());
        // The app counts as backgrounded when the package UiUtils reports on top differs from this
        // app's own package.
        boolean isBackground = !getPackageName().equals(topPackage);
        if (!isBackground) {
            // A foreground stop that follows a background stop, or the first stop of this
            // instance, records a boot event.
            if (wasBackground) {
                UserEvent event = new UserEvent("boot");
                ReportManager.addEvent(event);
            }
        } else {
            long currTime = new Date().getTime();
            // Example: background stops at 0 s and 25 s both flush the event report (25 > 20), but
            // only the first flushes the log (25 < 30).
            if (currTime - lastStatsTime > 30 * 1000) {
                lastStatsTime = currTime;
                Logger.flush();
            }

            if (currTime - lastEventTime > 20 * 1000) {
                lastEventTime = currTime;
                ReportManager.flush();
            }
        }
        wasBackground = isBackground;
    }
}

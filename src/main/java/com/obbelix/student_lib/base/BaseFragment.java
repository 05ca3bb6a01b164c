/*
 * Base fragment that owns a loading dialog created in onCreate, hands back handling to the host
 * activity through BackHandler, and reports page start and end to the analytics agent in onResume
 * and onPause. handleKeyBack always consumes the key and goes back.
 */
package com.obbelix.student_lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.student_lib.widget.ConfirmDialog;
import com.obbelix.student_lib.widget.LoadingDialog;

public class BaseFragment extends Fragment {

    private ConfirmDialog dialog;
    private LoadingDialog loadingDialog;
    private boolean viewDestroyed = false;

    /**
     * When the fragment has no activity, returns the dialog from an earlier call, or null if there
     * was none.
     */
    public ConfirmDialog createDialog(String title, String msg, boolean hasPositiveButton) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            dialog = new ConfirmDialog(activity, title, msg, hasPositiveButton);
        }
        return dialog;
    }

    public boolean handleKeyBack(int keyCode, KeyEvent keyEvent) {
        goBack();
        return true;
    }

    public void showLoading() {
        // Skips when detached or when the activity is finishing; loadingDialog is set only once
        // onCreate has run.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
            loadingDialog.show();
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
            loadingDialog.dismiss();
    }

    protected void goBack() {
        // The cast throws ClassCastException if the host activity does not implement BackHandler;
        // BaseActivity does.
        BackHandler backHandler = (BackHandler) getActivity();
        if (backHandler != null)
            backHandler.handleBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here and set in onDestroyView, so the flag says whether the current view has
        // been torn down.
        viewDestroyed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }
}

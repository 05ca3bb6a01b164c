/*
 * Runs the settings screen. It shows the user's nickname, avatar and cache size, along with two
 * switches whose state lives in the "setting_prefs" store. Each row click does one of four things:
 * flip a switch and save it, open a sub-page through showPage, ask to clear the cache, or log out.
 * Cache clearing runs in an AsyncTask between showLoading and hideLoading. Logout sends the push
 * registration id to the server, and only on a successful reply clears the local user, finishes
 * all activities and opens the login screen. Most clicks are also reported as user events.
 */
package com.obbelix.student.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.login.activity.LoginActivity;
import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.ImageLoader;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.ConfirmDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Captured in onCreate and used to inflate in createContent, so onCreate must have run first.
     */
    private Context context;
    private View rootView;
    private TextView userNameView;
    private RelativeLayout infoLayout;
    private ImageView jpushSwitcher;
    private RelativeLayout jpushLayout;
    private RelativeLayout cacheLayout;
    private RelativeLayout wifiLayout;
    private TextView cacheSizeView;
    private ImageView wifiSwitcher;
    private RelativeLayout aboutLayout;
    private RelativeLayout qaLayout;
    private ImageView avatarView;
    private TextView exitAccountButton;
    /**
     * These defaults match the defaults passed to Prefs.getBoolean in setupData, which overwrites
     * both fields from the stored values.
     */
    private boolean acceptPush = true;
    private boolean playWithoutWifi;

    /**
     * "#.#" keeps at most one decimal and drops a trailing zero. For example, 5347737 / 1024 /
     * 1024 ≈ 5.0999 formats as "5.1", and 0 formats as "0".
     */
    private DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    private void setupData() {
        decimalFormat = new DecimalFormat("#.#");

        String userName = UserManager.getInstance().getNickName();

        // An empty or null nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }

        String avatarUrl = UserManager.getInstance().getAvatar();
        ImageLoader.getInstance(getContext()).display(avatarUrl, avatarView, R.mipmap.avatar);

        // getCacheSize declares Exception; if it fails, the stack trace is printed and the cache
        // text keeps its layout default.
        try {
            cacheSizeView.setText(getString(R.string.cache_store, decimalFormat.format(getCacheSize() / 1024f / 1024f)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the two switches from the stored values; onClick writes each one back every
        // time it is flipped.
        acceptPush = Prefs.getBoolean("setting_prefs",
                "accept_push", true);
        jpushSwitcher.setSelected(acceptPush);
        playWithoutWifi = Prefs.getBoolean("setting_prefs",
                "play_without_wifi", false);
        wifiSwitcher.setSelected(playWithoutWifi);
    }

    private void bindClickListeners() {
        infoLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        jpushLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        qaLayout.setOnClickListener(this);
        exitAccountButton.setOnClickListener(this);
    }

    private void findViews() {
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_info);
        jpushLayout = (RelativeLayout) rootView.findViewById(R.id.rl_jpush);
        wifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wifi);
        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cache);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about);
        qaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qa);
        userNameView = (TextView) rootView.findViewById(R.id.tv_title_user);
        exitAccountButton = (TextView) rootView.findViewById(R.id.tv_exit_account);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avator);
        cacheSizeView = (TextView) rootView.findViewById(R.id.tv_tail_cache);
        jpushSwitcher = (ImageView) rootView.findViewById(R.id.iv_switcher_jpush);
        wifiSwitcher = (ImageView) rootView.findViewById(R.id.iv_switcher_wifi);
    }

    /**
     * The dialog is built with a null second argument and false as the third, and is shown before
     * its button texts and listeners are set. Cancel only dismisses and logs. Clean dismisses,
     * logs, and then clears the cache off the main thread.
     */
    private void showClearCacheDialog() {
        final ConfirmDialog dialog = createDialog(getString(R.string.need_clear_cache), null, false);
        dialog.show();
        dialog.setNegativeText(getString(R.string.action_cancle));
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                ReportManager.addEvent(new UserEvent("cleancache_cancel_click"));
            }
        });
        dialog.setPositiveText(getString(R.string.action_clean));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                ReportManager.addEvent(new UserEvent("cleancache_confirm_click"));
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Uses the application context for the work on the background thread.
                            // A failure here is printed and swallowed, so onPostExecute still
                            // shows the cleared toast and "0".
                            AppStorage.clearCache(getContext().getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        hideLoading();
                        UiUtils.showToast(getString(R.string.cache_cleared));
                        // Writes "0" directly instead of measuring the cache again.
                        cacheSizeView.setText(getString(R.string.cache_store, "0"));
                    }
                }.execute();
            }
        });
    }

    private String getRegistrationId() {
        // The push SDK's registration id for this device, sent to the server with the logout
        // request.
        return JPushInterface.getRegistrationID(getActivity().getApplicationContext());
    }

    private float getCacheSize() throws Exception {
        return AppStorage.getCacheSize(getContext().getApplicationContext());
    }

    @Override
    public View createContent() {
        rootView = View.inflate(context, R.layout.fragment_setting_main, null);
        findViews();
        bindClickListeners();
        setupData();
        return rootView;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.app_setting));
        setBackVisibility(View.VISIBLE);
        resetTitleBar();
        setMenuText(getString(R.string.action_close));
    }

    /**
     * The loading indicator covers the request. On a failed or exception reply nothing beyond
     * hiding the indicator happens, so the user stays signed in locally.
     */
    public void logout() {
        Map<String, String> params = new HashMap<>();
        params.put("registration_id", getRegistrationId());

        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("logout"), params, new ResponseCallback<BBObject>() {
            @Override
            public void onResponse(BBObject object) {
                if (object.isSuccess()) {
                    // Local user data is cleared only after the server confirms. Then every
                    // activity is finished and the login screen is started from this fragment's
                    // activity.
                    UserManager.getInstance().logout();
                    ((BaseActivity) getActivity()).finishAll();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info: {
                // The rows pass codes 0, 2 and 3 to showPage; code 1 is not used here.
                showPage(0);
                break;
            }
            case R.id.rl_jpush: {
                // Each switch follows the same steps: flip the field, mirror it in the switch
                // image's selected state, save it under its key, and report the new state as "on"
                // or "off".
                acceptPush = !acceptPush;
                jpushSwitcher.setSelected(acceptPush);
                Prefs.putBoolean("setting_prefs",
                        "accept_push", acceptPush);
                UserEvent event = new UserEvent("pushnotice_click");
                event.addEventArgs("state",  acceptPush ? "on" : "off");
                ReportManager.addEvent(event);
                break;
            }
            case R.id.rl_wifi: {
                playWithoutWifi = !playWithoutWifi;
                wifiSwitcher.setSelected(playWithoutWifi);
                Prefs.putBoolean("setting_prefs",
                        "play_without_wifi", playWithoutWifi);
                UserEvent event = new UserEvent("allownowifiuse_click");
                event.addEventArgs("state", playWithoutWifi ? "on" : "off");
                ReportManager.addEvent(event);
                break;
            }
            case R.id.rl_cache:
                // The dialog is skipped only when the displayed text is exactly "0M". The click
                // event is logged in both cases.
                if (!cacheSizeView.getText().equals("0M")) {
                    showClearCacheDialog();
                }
                ReportManager.addEvent(new UserEvent("cleancache_click"));
                break;
            case R.id.rl_about: {
                showPage(2);
                break;
            }
            case R.id.rl_qa: {
                showPage(3);
                ReportManager.addEvent(new UserEvent("commonquestion_click"));
                break;
            }
            case R.id.tv_exit_account: {
                logout();
                break;
            }
        }
    }
}

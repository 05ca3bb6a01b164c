/*
 * Splash screen that fades out its logo and bottom area over three seconds and then decides where
 * the user goes next. onCreate binds the views, builds the fade, starts logging and reporting, and
 * starts the animation; the end of the animation runs autoLogin. autoLogin sends the user to the
 * main screen while the stored session is still valid. When it has expired, it retries a login
 * with cached credentials, or falls back to the login screen if there are none. Every path
 * finishes this activity.
 */
package com.obbelix.student.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbelix.login.activity.LoginActivity;
import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.login.LoginCallback;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.web.HttpClient;

public class CoverActivity extends BaseActivity {
    private static final String TAG = CoverActivity.class.getSimpleName();

    private RelativeLayout logoLayout;
    private LinearLayout bottomContainer;

    private AnimatorSet animatorSet;

    private void initLogs() {
        Logger.init();
        ReportManager.init();
    }

    private void autoLogin() {
        // Expiry is judged from the stored login time, so a session that is still valid skips any
        // network login.
        boolean loginExpired = HttpClient.isSessionExpired(UserManager.getInstance().getLoginTime());
        if (!loginExpired) {
            Logger.log(TAG, "cookie un-expire: go to main activity");
            Intent homeIntent = new Intent(this, StudentMainActivity.class);
            startActivity(homeIntent);
            finish();
        } else {
            if (UserManager.getInstance().isLoggedIn()) {
                String password = UserManager.getInstance().getPassword();
                String phoneNumber = UserManager.getInstance().getPhoneNo();
                // Expired session with a cached user: log in again with the stored phone number
                // and password. On success LoginManager opens the main screen; both branches leave
                // this screen.
                LoginManager.getInstance(this).login(phoneNumber, password, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        Logger.log(TAG, "cookie expire: succeed to login");
                        finish();
                    }

                    @Override
                    public void onLoginFailure() {
                        Logger.log(TAG, "cookie expire: fail to login");
                        Intent intent = new Intent(CoverActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // With no cached user there are no credentials to retry, so the user goes straight
                // to manual login.
                Logger.log(TAG, "cookie expire: no cached user, go to next page");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void setupFadeOut() {
        ObjectAnimator logoFade = ObjectAnimator.ofFloat(logoLayout, "alpha", 1f, 0f);
        ObjectAnimator bottomFade = ObjectAnimator.ofFloat(bottomContainer, "alpha", 1f, 0f);

        animatorSet = new AnimatorSet();
        // play().with() runs both fades at the same time, and setDuration on the set applies 3000
        // ms to each of them.
        animatorSet.play(logoFade).with(bottomFade);
        animatorSet.setDuration(3000L);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Navigation waits for the fade to end; the start, cancel and repeat callbacks do
            // nothing.
            @Override
            public void onAnimationEnd(Animator animator) {
                autoLogin();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void bindViews() {
        logoLayout = (RelativeLayout) findViewById(R.id.rl_cover_logo);
        bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        // bindViews must run before setupFadeOut because the animators target those views, and
        // setupFadeOut must run before start() because it creates animatorSet.
        bindViews();
        setupFadeOut();
        // Logging and reporting are set up before the animation starts, so they are ready when
        // autoLogin logs its decision.
        initLogs();
        animatorSet.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

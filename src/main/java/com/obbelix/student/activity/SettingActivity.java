/*
 * Dialog-sized settings screen that swaps pages inside one container. onCreate applies the default
 * size and adds the settings list. showPage then replaces it with the profile, about or Q&A page,
 * each pushed on the back stack, and back presses go to handleBack.
 */
package com.obbelix.student.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obbelix.student.R;
import com.obbelix.student.ui.AboutFragment;
import com.obbelix.student.ui.QaFragment;
import com.obbelix.student.ui.SettingFragment;
import com.obbelix.student.ui.UserProfileFragment;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.base.SizedDialogActivity;

public class SettingActivity extends SizedDialogActivity {

    private AboutFragment aboutFragment;
    private FragmentManager fragmentManager;
    private UserProfileFragment profileFragment;
    private QaFragment qaFragment;

    /**
     * Replacing rather than adding keeps one page visible at a time, and addToBackStack lets back
     * navigation restore the previous page.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.setting_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The page fragments are created once here, so showPage must only be called after onCreate has
     * run.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        SettingFragment settingFragment = new SettingFragment();

        aboutFragment = new AboutFragment();
        profileFragment = new UserProfileFragment();
        qaFragment = new QaFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.setting_container, settingFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_setting;
    }

    /**
     * Page id 0 opens the profile, 2 opens about and 3 opens Q&A; any other id does nothing.
     */
    public void showPage(int pageId) {
        switch (pageId) {
            case 0:
                showFragment(profileFragment);
                break;
            case 2:
                showFragment(aboutFragment);
                break;
            case 3:
                showFragment(qaFragment);
                break;
        }
    }

    public void navigateBack() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyDefaultSize();
        initFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

}

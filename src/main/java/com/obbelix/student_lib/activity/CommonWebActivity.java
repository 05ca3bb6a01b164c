/*
 * Hosts one titled web page: start packs a title and URL into the intent, and onCreate reads them
 * back, sets the title bar text and puts a WebFragment built from both into fl_content. The back
 * key and onDestroy both route through that fragment.
 */
package com.obbelix.student_lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.obbelix.student_lib.R;
import com.obbelix.student_lib.base.TitleBarActivity;
import com.obbelix.student_lib.base.WebFragment;

public class CommonWebActivity extends TitleBarActivity {


    /**
     * Keys shared by start and onCreate; a missing extra reads back as null.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_URL = "url";

    public static void start(Context context, String name, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    private WebFragment fragment;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        String url = getIntent().getStringExtra(EXTRA_URL);
        setTitleText(name);
        fragment = WebFragment.newInstance(name, url);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace clears any fragment already in fl_content, such as one restored after
        // recreation.
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    @Override public View createContent() {
        return null;
    }

    @Override public void initView() {
        setBackVisibility(View.GONE);
    }

    @Override protected void onDestroy() {
        fragment.destroy();
        super.onDestroy();
    }

    /**
     * Back is always consumed, so the default back handling never runs; other keys go to the base
     * class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Close the page only when the web content cannot go back itself
            if (!fragment.goBack()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

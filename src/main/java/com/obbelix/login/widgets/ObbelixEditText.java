/*
 * EditText that switches its background drawable between default, focused and locked states, with
 * the locked state taking priority. setLocked also disables the field so the user cannot edit it.
 * bindSubmitButton lets several fields control the look of one submit view. After each edit the
 * view shows an active background only when every value from the provider is non-empty.
 */
package com.obbelix.login.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.obbelix.login.R;
import com.obbelix.login.callback.InputValuesProvider;

/**
 * 可以锁定的EditText
 */
public class ObbelixEditText extends AppCompatEditText {

    /**
     * Read by the focus listener, so a focus change never replaces the locked background.
     */
    private boolean locked;

    public ObbelixEditText(Context context) {
        this(context, null);
    }

    public ObbelixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusBackground();
    }

    /**
     * defStyle is not passed on, so this constructor behaves like the two-argument one.
     */
    public ObbelixEditText(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initFocusBackground() {
        setBackgroundResource(R.drawable.bg_login_edittext_default);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setBackgroundResource(R.drawable.bg_login_edittext_focused);
                } else {
                    setBackgroundResource(R.drawable.bg_login_edittext_default);
                }
                // This check runs after the focus choice so that locked always wins. For example,
                // a locked field that gains focus ends with the locked background.
                if (locked) {
                    setBackgroundResource(R.drawable.bg_login_edittext_locked);
                }
            }
        });
    }

    /**
     * Only the view's background changes here. Its enabled state and click handling are left as
     * they are.
     */
    public void bindSubmitButton(final View view, final InputValuesProvider provider) {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String select = s.toString();
                // If this field's own text is empty, the view is disabled whatever the provider
                // returns.
                if (TextUtils.isEmpty(select)) {
                    view.setBackgroundResource(R.drawable.bg_btn_r6_disable);
                    return;
                }
                // With a null provider, non-empty text leaves the view's background unchanged. The
                // loop returns at the first empty value, so the background ends active only when
                // every value is non-empty. For example, {"a", ""} ends disabled. An empty array
                // leaves the background unchanged.
                if (provider != null) {
                    String[] values = provider.getValues();
                    for (String value : values) {
                        if (!TextUtils.isEmpty(value)) {
                            view.setBackgroundResource(R.drawable.bg_btn_r6_blue_selector);
                        } else {
                            view.setBackgroundResource(R.drawable.bg_btn_r6_disable);
                            return;
                        }
                    }
                }
            }
        });
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            setBackgroundResource(R.drawable.bg_login_edittext_locked);
        } else {
            setBackgroundResource(R.drawable.bg_login_edittext_default);
        }
        setEnabled(!locked);
    }
}

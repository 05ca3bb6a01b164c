/*
 * Detects the soft keyboard appearing and disappearing on a ScrollView. A global-layout listener
 * compares the root view height with the window's visible frame. On show it scrolls the content by
 * the keyboard height and calls onKeyboardShown. On hide it calls onKeyboardHidden after a 200 ms
 * delay. Being a singleton, all observed views share one set of state fields, and the
 * keyboardVisible flag decides which transition is reported.
 */
package com.obbelix.student_lib.util;

import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class KeyboardScrollHelper {

    /**软键盘是否弹出*/
    private boolean keyboardVisible;
    /**软键盘高度*/
    private int keyboardHeight;
    /**屏幕高度*/
    private int rootHeight;
    /**状态栏高度*/
    private int statusBarHeight;

    /**
     * Bound to the Looper of the thread that first calls getInstance; that thread runs the delayed
     * hidden callbacks.
     */
    private Handler handler = new Handler();
    private static volatile KeyboardScrollHelper instance;

    private KeyboardScrollHelper() {
    }

    /**
     * Looks up the platform's "status_bar_height" dimension in pixels and returns 0 when the
     * resource id isn't found.
     */
    private int getStatusBarHeight(ScrollView scrollView) {
        int resourceId = scrollView.getContext().getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return scrollView.getContext().getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once, even across
     * threads.
     */
    public static KeyboardScrollHelper getInstance() {
        if (instance == null) {
            synchronized (KeyboardScrollHelper.class) {
                if (instance == null) {
                    instance = new KeyboardScrollHelper();
                }
            }
        }
        return instance;
    }

    public void observeKeyboard(final ScrollView scrollView, KeyboardCallback callback) {
        // 注册一个监听器
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 确定键盘高度
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);

                // All three values are recomputed on every layout pass.
                statusBarHeight = getStatusBarHeight(scrollView);
                rootHeight = scrollView.getRootView().getHeight();
                // Example: root height 1600 with a visible frame from 50 to 1000 gives 1600 - 950
                // = 650; with a 50 px status bar, 600 > 150 means shown. A full frame from 50 to
                // 1600 gives 50, and 50 - 50 = 0 < 150 means hidden.
                keyboardHeight = rootHeight - (r.bottom - r.top);

                // 如果此时软键盘状态为弹出
                if (keyboardVisible) {
                    // The 150 px threshold, in raw pixels, ignores small layout changes. While
                    // visible, each further layout above the threshold scrolls again and reports
                    // shown again.
                    if ((keyboardHeight - statusBarHeight) < 150) {
                        keyboardVisible = false;
                        // The hidden callback is posted 200 ms later on the Handler rather than
                        // run inside the layout pass.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onKeyboardHidden();
                                }
                            }
                        }, 200);
                    } else {
                        // Scrolls by the full keyboard height, animated over 500 ms.
                        scrollView.smoothScrollBy(keyboardHeight, 500);
                        if (callback != null) {
                            callback.onKeyboardShown();
                        }
                    }
                } else {
                    // 否则，设置软键盘可见性状态
                    if ((keyboardHeight - statusBarHeight) > 150) {
                        // The state flips to visible only once the height, minus the status bar,
                        // goes above 150.
                        keyboardVisible = true;
                        scrollView.smoothScrollBy(keyboardHeight, 500);
                        if (callback != null) {
                            callback.onKeyboardShown();
                        }
                    }
                }
            }
        };
        // The listener is never removed here, so it keeps firing for as long as the view tree
        // observer lives.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    /**
     * onKeyboardShown runs inside the layout pass; onKeyboardHidden runs on the Handler's Looper
     * 200 ms after the hide is detected.
     */
    public interface KeyboardCallback {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}

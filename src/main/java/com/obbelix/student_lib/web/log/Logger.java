/*
 * Sends debug lines to android.util.Log under the single tag StudentHttp, so the HTTP layer's
 * output can be filtered by that tag.
 */
package com.obbelix.student_lib.web.log;

import android.util.Log;

/**
 * Debug log of the HTTP layer.
 */
public class Logger {
    private static final String TAG = "StudentHttp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

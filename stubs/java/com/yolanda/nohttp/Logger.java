// Stand-in for NoHttp 1.1.0's Logger (not served by any registry): the library's debug log switch.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {
    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}

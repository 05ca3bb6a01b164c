/*
 * Holds a static helper that closes any Closeable without letting IOException reach the caller.
 */
package com.obbelix.rtc;

import java.io.Closeable;
import java.io.IOException;

public class AppUtil {

    /**
     * Closes quietly: null is ignored and a failure to close is dropped.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still reaches the
                // caller.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Stand-in for com.au.util.AuUtils of the closed config/crypto SDK (not served): init() reads the
 * settings file that the stand-in c answers from.
 */
package com.au.util;

public class AuUtils {

    public static void init() {
        c.settings();
    }
}

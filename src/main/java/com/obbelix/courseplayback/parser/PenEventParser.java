/*
 * Fills a PenEventMaper from raw pen data through native code that is loaded when the class
 * initializes.
 */
package com.obbelix.courseplayback.parser;

import com.obbelix.courseplayback.entities.PenEventMaper;

public class PenEventParser {
    public native static void parse(byte[] data, int length, PenEventMaper events);
    static {
        System.loadLibrary("playback-parser-lib");
    }
}

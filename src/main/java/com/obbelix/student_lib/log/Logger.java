/*
 * Static facade over a single LogUploader. init creates it once, log formats a line and queues it,
 * flush forces an upload, and release shuts the uploader down and clears it so init can create
 * another. Logging before init, or after release, does nothing.
 */
package com.obbelix.student_lib.log;

import com.obbelix.comm_lib.util.TimeUtils;

import java.util.Date;

public class Logger {
    private static LogUploader uploader;
    private static String DATE_FORMAT = "MM-dd HH:mm:ss SSS";
    private static String LINE_FORMAT = "%s(%s)(%s): %s%n";

    public static void init() {
        if (uploader == null) {
            uploader = new LogUploader();
        }
    }

    public static void log(String tag, String msg) {
        if (uploader != null) {
            uploader.addLog(formatLine(tag, msg));
        }
    }

    private static String formatLine(String tag, String msg) {
        // Strips one trailing newline, but only when the message is longer than one character, so
        // %n does not double it.
        if (msg != null && msg.length() > 1 && msg.endsWith("\n")) {
            msg = msg.substring(0, msg.length() - 1);
        }
        Thread thread = Thread.currentThread();
        // Produces "time(threadId)(tag): msg" followed by the platform line separator.
        return String.format(LINE_FORMAT,
                TimeUtils.format(DATE_FORMAT, new Date()),
                thread.getId() + "",
                tag, msg);
    }

    public static void flush() {
        if (uploader != null) {
            uploader.triggerUpload();
        }
    }

    public static void release() {
        if (uploader != null) {
            uploader.shutdown();
            uploader = null;
        }
    }
}

/*
 * Wraps a single static EventReporter: init creates it once, addEvent numbers and queues event
 * text, flush forces a report, and shutdown stops it and clears it so init can start a new one;
 * calls made without a reporter are ignored.
 */
package com.obbelix.student_lib.log;

public class ReportManager {

    private static EventReporter reporter;

    public ReportManager() {
    }

    public static void init() {
        if (reporter == null) {
            reporter = new EventReporter();
        }
    }

    public static void addEvent(UserEvent event) {
        if (reporter == null || event == null) {
            return;
        }
        event.sequence_number = reporter.nextSequenceNumber();
        String json = event.toString();
        reporter.addEvent(json);
    }

    public static void flush() {
        if (reporter != null) {
            reporter.triggerReport();
        }
    }

    /**
     * 停止上报(若有未发送事件，先触发一次上报)
     */
    public static void shutdown() {
        if (reporter != null) {
            reporter.stop();
            reporter = null;
        }
    }
}

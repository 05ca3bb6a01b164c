/*
 * Mutable holder for one log record: an id, a message and an integer level.
 */
package com.obbelix.student_lib.dao;

public class LogDescription {

    /**
     * A boxed Long, so it can be null.
     */
    private Long logId;

    private String logMessage;

    /**
     * Defaults to 0 after the no-arg constructor. No range is enforced on this value.
     */
    private int logLevel;

    public LogDescription() {
    }

    public LogDescription(Long logId, String logMessage, int logLevel) {
        this.logId = logId;
        this.logMessage = logMessage;
        this.logLevel = logLevel;
    }

    public Long getLogId() {
        return logId;
    }

    public void setLogLevel(int logLevel){
        this.logLevel = logLevel;
    }
    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public int getLogLevel(){
        return logLevel;
    }
}

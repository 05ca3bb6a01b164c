/*
 * Holds the status code and message every answer bean inherits; success means exactly 200, so any
 * other code, 0 included, is a failure.
 */
package com.obbelix.student_lib.bean;

/**
 * Base of the server's JSON answers: statusCode 200 means success, msg tells why otherwise.
 */
public class BBObject {
    /**
     * An int, so an answer without the field leaves 0 and reads as failure.
     */
    private int statusCode;
    private String msg;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return statusCode == 200;
    }
}

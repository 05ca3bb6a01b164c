/*
 * Event object carrying one connection-status flag, false until setConnStatus is called.
 */
package com.obbelix.student_lib.bean;

public class ConnectEvent {

    public boolean isConnStatus() {
        return connStatus;
    }

    public void setConnStatus(boolean connStatus) {
        this.connStatus = connStatus;
    }

    private boolean connStatus;
}

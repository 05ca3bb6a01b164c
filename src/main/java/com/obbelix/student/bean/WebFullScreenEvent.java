/*
 * Carries one public boolean, isFullScreen, which the constructor sets.
 */
package com.obbelix.student.bean;

public class WebFullScreenEvent {
    public WebFullScreenEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen;
}

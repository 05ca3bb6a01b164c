/*
 * Holds the requested camera capture size, frame rate, display rotation and chosen preview size;
 * toString formats them on one line for logging.
 */
package com.obbelix.rtc.zone;

public class VideoParam {
    public int srcWidth = 320;
    public int srcHeight = 240;
    public int fps = 15;
    public int degree = 0;
    public int previewWidth;
    public int previewHeight;

    public String toString() {
        return String.format("srcW: %d, srcH: %d, fps: %d, degree: %d, preW: %d preH: %d", srcWidth, srcHeight, fps,
                degree, previewWidth, previewHeight);
    }
}

/*
 * Holds encoder and filter settings: encoder mode, output size, send rate, bitrate, codec,
 * key-frame interval, and the beauty switch with its filter values.
 */
package com.obbelix.rtc.zone;

import com.obbelix.rtc.codec.ZoneVideoEncoder;

public class VideoParamInternal {

    public int mode = ZoneVideoEncoder.MODE_FFMPEG;
    public int keyFrameInterval = 6;
    public int dstWidth = 320;
    public int dstHeight = 240;
    public int sendFps = 8;
    /**
     * Evaluates to 40960.
     */
    public int bitrate = 5 * 8 * 1024;
    public boolean enableHardEnc = false;
    public boolean enableHardDec = false;
    public int codecType = 0;
    public int kBitrateMin = 5;
    public int kBitrateMax = 12;
    public boolean enableBeauty = true; // 美颜
    public int openglIntensity = 80;
    public int openglFlag = 5;
}

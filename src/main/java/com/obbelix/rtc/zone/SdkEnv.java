package com.obbelix.rtc.zone;

/**
 * The server environment a host runs the SDK against (see ZoneSdkCallback.getSdkEnv).
 */
public enum SdkEnv {
}

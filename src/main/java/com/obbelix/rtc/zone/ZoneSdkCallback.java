/*
 * Supplies an SdkEnv and a version string to whoever holds it.
 */
package com.obbelix.rtc.zone;

public interface ZoneSdkCallback {
    public SdkEnv getSdkEnv();

    public String getVersionString();

}

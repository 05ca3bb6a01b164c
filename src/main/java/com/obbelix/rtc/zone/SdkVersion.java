/*
 * Exposes the SDK build identifier as a single public string constant.
 */
package com.obbelix.rtc.zone;

public class SdkVersion {
    public static final String sdkVersion = "20190716-190017";
}

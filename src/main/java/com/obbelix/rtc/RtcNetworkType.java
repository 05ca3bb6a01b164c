/*
 * Integer network-type constants, along with a lookup that turns a network name into one of them.
 */
package com.obbelix.rtc;

public class RtcNetworkType {

    public static final int NT_Unknown = 0;
    public static final int NT_Wifi = 1;
    public static final int NT_2G = 2;
    public static final int NT_3G = 3;
    public static final int NT_4G = 4;
    public static final int NT_Wire = 5;

    public RtcNetworkType() {
    }

    /**
     * Matching is exact and case-sensitive. Null or any other string, such as "wifi", gives
     * NT_Unknown, and NT_Wire is never returned.
     */
    public static int networkType(String nett) {
        int ret = NT_Unknown;
        if (null != nett) {
            if (nett.equals("2G")) {
                ret = NT_2G;
            } else if (nett.equals("3G")) {
                ret = NT_3G;
            } else if (nett.equals("4G")) {
                ret = NT_4G;
            } else if (nett.equals("WIFI")) {
                ret = NT_Wifi;
            }
        }

        return ret;
    }
}

/*
 * Passes the label straight through from NetworkUtils.getNetworkType, so "NONE" and "UNKNOWN" can
 * come back too.
 */
package com.obbelix.rtc;

import android.content.Context;

import com.obbelix.comm_lib.util.NetworkUtils;

public class RtcUtil {

    /**
     * "WIFI", "2G", "3G" or "4G" as RtcNetworkType reads them; anything else is an unknown network.
     */
    public static String getNetworkClass(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}

// Stand-in for the Walle channel reader (not served by any registry). Walle reads a channel name
// written into the APK signing block; an app run here has no APK, so there is no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}

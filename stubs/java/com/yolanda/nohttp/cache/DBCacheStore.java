// Stand-in for NoHttp 1.1.0's cache.DBCacheStore (not served by any registry). The replacement keeps
// no response cache: every request goes to the network, so this store only takes the app's switch.
package com.yolanda.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}

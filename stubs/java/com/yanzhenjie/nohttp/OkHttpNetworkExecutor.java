// Stand-in for com.yanzhenjie.nohttp:okhttp 1.1.0's OkHttpNetworkExecutor (not served by any registry).
// A plain marker: the NoHttp replacement in stubs/ connects with HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yolanda.nohttp.NetworkExecutor;

public class OkHttpNetworkExecutor implements NetworkExecutor {
}

// Stand-in for NoHttp 1.1.0's NetworkExecutor (not served by any registry). The replacement always
// connects with HttpURLConnection, so an executor given to NoHttp.Config only marks the choice.
package com.yolanda.nohttp;

public interface NetworkExecutor {
}

// Stand-in for NoHttp 1.1.0's rest.OnResponseListener (not served by any registry). RequestQueue
// calls it on the Android main thread: onStart, then onSucceed or onFailed, then onFinish.
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}

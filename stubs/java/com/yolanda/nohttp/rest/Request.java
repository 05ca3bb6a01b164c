// Stand-in for NoHttp 1.1.0's rest.Request (not served by any registry): a request whose response
// body is parsed into a T. BasicRequest supplies everything but parseResponse.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface Request<T> {
    String url();

    boolean isCanceled();

    void cancelBySign(Object sign);

    HttpURLConnection connect(String range) throws IOException;

    T parseResponse(Headers responseHeaders, byte[] responseBody) throws Throwable;
}

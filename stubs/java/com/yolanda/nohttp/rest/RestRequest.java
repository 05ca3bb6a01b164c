// Stand-in for NoHttp 1.1.0's rest.RestRequest (not served by any registry): the base of requests
// that a subclass parses in parseResponse.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.RequestMethod;

public abstract class RestRequest<T> extends BasicRequest implements Request<T> {
    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}

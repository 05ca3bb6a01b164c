/*
 * Builds a NoHttp RestRequest from a URL, a method and optional string params, can carry a JSON
 * body, and keeps the ResponseCallback so it can be read back with getCallback. Subclasses
 * complete it.
 */
package com.obbelix.student_lib.web.core;

import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.RestRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A request that adds its params and keeps the callback HttpClient hands its response to.
 */
public abstract class BaseHttpRequest<T> extends RestRequest<T> {
    private final ResponseCallback callback;

    public BaseHttpRequest(String url, RequestMethod method, Map<String, String> params, ResponseCallback callback) {
        super(url, method);
        this.callback = callback;
        // A null map adds no params; each entry is added as given.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                add(param.getKey(), param.getValue());
            }
        }
    }

    public void setPayload(JSONObject payload) {
        setDefineRequestBodyForJson(payload);
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    /**
     * Always false here; a subclass may override it.
     */
    public boolean isCertificateLocalKeystore() {
        return false;
    }
}

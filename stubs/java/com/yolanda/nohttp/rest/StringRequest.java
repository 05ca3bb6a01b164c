// Stand-in for NoHttp 1.1.0's rest.StringRequest (not served by any registry).
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringRequest extends RestRequest<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    /** The body in the charset of its Content-Type, UTF-8 when none is named. */
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String contentType = responseHeaders == null ? null : responseHeaders.getContentType();
        int index = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (index >= 0) {
            try {
                charset = Charset.forName(contentType.substring(index + 8).split(";")[0].trim().replace("\"", ""));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new String(responseBody, charset);
    }
}

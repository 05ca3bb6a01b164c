/*
 * Builds JSON API requests that add three default parameters to every call and turns each response
 * into the type its callback asks for. parseResponse records the server's Date header as server
 * time and reads the body as text. It then rewrites any fields named by the response class's Tags
 * annotation through ApiConfig.encodeBytes, using TimeUtils server time in seconds. Finally it
 * maps the JSON onto that class, unless the class is String.
 */
package com.obbelix.student_lib.web;

import android.text.TextUtils;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.student_lib.annotation.Tags;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.web.core.BaseHttpRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.web.log.Logger;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.StringRequest;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonRequest extends BaseHttpRequest<Object> {
    public JsonRequest(String url, Map<String, String> params, ResponseCallback callback) {
        // The short constructor always uses POST.
        this(url, RequestMethod.POST, params, callback);
    }

    public JsonRequest(String url, RequestMethod method, Map<String, String> params, ResponseCallback callback) {
        super(url, method, params, callback);
        addDefaultParams();
    }

    private void addDefaultParams() {
        // Every request carries the app version name, a fixed app_id of 5 and a logid built from
        // the current millisecond time.
        add("cur_version", DeviceInfo.getVersionName(AppContext.getContext()));
        add("app_id", String.valueOf(5));
        add("logid", "android_" + System.currentTimeMillis());
    }

    @Override
    public Object parseResponse(Headers response, byte[] responseBody) throws Throwable {
        long serverTimestampMills = 0L;
        if (response != null) {
            serverTimestampMills = response.getDate();
        }
        // A missing Date header, or one read as 0, leaves the stored server time unchanged.
        if (serverTimestampMills > 0) {
            TimeUtils.setServerTime(serverTimestampMills);
        }
        String raw = StringRequest.parseResponseString(response, responseBody);
        Logger.d(url() + " " + "origin==> " + raw);
        // The callback must not be null, because its response class decides both which fields get
        // rewritten and the final type.
        Class clazz = getCallback().getResponseClass();
        String decoded = decryptAnnotatedFields(clazz, raw);
        Object result = decoded;
        Logger.d(url() + " " + "parsed==> " + decoded);
        // For a String response class the rewritten text itself is returned; any other class is
        // parsed from that text by JsonUtils.
        if (result != null && clazz != String.class) {
            result = JsonUtils.fromJson(decoded, clazz);
        }
        return result;
    }

    private String decryptAnnotatedFields(Class clazz, String origin) throws Exception {
        // Classes without Tags get the text back unchanged, and it need not be JSON; with Tags the
        // text must be a JSON object, or JSONObject throws.
        if (clazz.isAnnotationPresent(Tags.class)) {

            Tags annotation = (Tags) clazz.getAnnotation(Tags.class);
            String[] names = annotation.names();
            if (names == null) {
                return origin;
            }
            boolean[] flags = annotation.flags();
            JSONObject json = new JSONObject(origin);

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                // optString returns an empty string for missing fields, so absent and empty fields
                // are both skipped.
                String value = json.optString(name);
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // If the rewrite throws, the exception is dropped and the original field
                        // text is kept.
                        value = new String(ApiConfig.encodeBytes(TimeUtils.getServerTimeMillis() / 1000, value.getBytes()));
                    } catch (Exception e) {
                        e.toString();
                    }
                    // flagged fields stay plain strings, the others are parsed as JSON values
                    boolean toString = flags == null || i >= flags.length ? false : flags[i];
                    // Example: names {"data","token"} with flags {true} keeps data as a string,
                    // while token has no flag and is parsed, so "[1,2]" becomes an array.
                    if (toString) {
                        json.put(name, value);
                    } else {
                        json.put(name, new JSONTokener(value).nextValue());
                    }
                }
            }
            // The whole object is written back, so the formatting may differ from the server's
            // text.
            origin = json.toString();
        }
        return origin;
    }

    @Override
    public boolean isCertificateLocalKeystore() {
        // Only URLs under the configured server URL ask for the local keystore; HttpClient
        // additionally requires https.
        return url().startsWith(ApiConfig.getServerUrl());
    }

}

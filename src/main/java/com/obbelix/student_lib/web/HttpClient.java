/*
 * Wraps NoHttp for the app. init configures NoHttp once with 30-second timeouts, a database-backed
 * cache and a database cookie store that logs cookie changes. execute attaches a new RequestHandle
 * as the cancel sign, applies the shared SSLContext to qualifying https requests, and adds the
 * request to one lazily created request queue. The session helpers cast NoHttp's cookie store back
 * to DBCookieStore, so they rely on init having installed one, and they find the session cookie by
 * name.
 */
package com.obbelix.student_lib.web;

import android.content.Context;

import com.obbelix.student_lib.web.core.BaseHttpRequest;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.web.log.Logger;
import com.obbelix.student_lib.web.ssl.SslManager;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.RestRequest;

import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.net.ssl.SSLContext;

public class HttpClient {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static class CookieLogger implements com.yolanda.nohttp.cookie.DBCookieStore.CookieStoreListener {

        @Override
        public void onSaveCookie(URI url, HttpCookie cookie) {
            // The expiry shown is now plus maxAge seconds, e.g. maxAge 3600 gives a time one hour
            // ahead; getMaxAge is a long, so the multiplication does not overflow int.
            Logger.d("onSaveCookie uri = " + url + " cookie : name = " + cookie.getName() + " domain = " + cookie.getDomain() + " date = "
                    + dateFormat.format(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000)) + " hasExpired="
                    + cookie.hasExpired());
        }

        @Override
        public void onRemoveCookie(URI uri, HttpCookie cookie) {
            Logger.d("onRemoveCookie cookie : " + cookie.getName());
        }

    }

    public static RequestHandle execute(BaseHttpRequest request) {
        // The Random has a fixed seed, so the same sequence of request codes repeats on every
        // process start, and codes can repeat.
        return execute(random.nextInt(), request);
    }

    private static Random random = new Random(Integer.MAX_VALUE);

    public static RequestHandle execute(int requestCode, BaseHttpRequest request) {
        Logger.d("start request time = " + System.currentTimeMillis());
        // SSL settings are applied only when the request asks for the local keystore and its URL
        // starts with https; the cast requires the request to be a RestRequest.
        if (request.isCertificateLocalKeystore() && request.url().startsWith("https")) {
            Logger.d(request.url() + " certificateLocalKeystore is true");
            applySslConfig((RestRequest) request);
        }
        RequestHandle requestHandle = new RequestHandle();
        request.setCancelSign(requestHandle);
        ResponseCallback callback = request.getCallback();
        if (callback != null) {
            // The callback receives the URL before the request is queued, so the URL is already
            // set when any response arrives.
            callback.setUrl(request.url());
        }
        getRequestQueue().add(requestCode, request, callback);
        return requestHandle;
    }

    public static void cancel(RequestHandle requestHandle) {
        HttpClient.getRequestQueue().cancelBySign(requestHandle);
        // The same handle is passed to both queues because it may have come from either execute or
        // FileDownloader.download.
        FileDownloader.cancel(requestHandle);
    }

    private volatile static RequestQueue requestQueue;

    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (HttpClient.class) {
                if (requestQueue == null) {
                    requestQueue = NoHttp.newRequestQueue();
                }
            }
        }
        return requestQueue;
    }

    private volatile static SSLContext sslContext;

    private static SSLContext getSslContext() {
        if(sslContext == null){
            synchronized (HttpClient.class) {
                if(sslContext == null){

                    // Built once by SslManager and shared by every qualifying request.
                    sslContext = SslManager.createSslContext();
                }
            }
        }
        return sslContext;
    }

    public static void clearSession() {
        com.yolanda.nohttp.cookie.DBCookieStore cookieManager = getCookieManager();
        // Every cookie with the session name is removed, whatever its domain, by passing a null
        // URI.
        for (HttpCookie cookie : cookieManager.getCookies()) {
            if ("obbelix_session".equals(cookie.getName())) {
                cookieManager.remove(null, cookie);
            }
        }
    }

    private static com.yolanda.nohttp.cookie.DBCookieStore getCookieManager() {
        return (com.yolanda.nohttp.cookie.DBCookieStore) NoHttp.getCookieManager().getCookieStore();
    }

    private static void applySslConfig(RestRequest request) {
        request.setSSLSocketFactory(getSslContext().getSocketFactory());
        // The request uses SslManager's HOSTNAME_VERIFIER for its host name check.
        request.setHostnameVerifier(SslManager.HOSTNAME_VERIFIER);
    }

    public static void init(Context context, boolean isDebug) {
        com.yolanda.nohttp.Logger.setDebug(isDebug);
        com.yolanda.nohttp.Logger.setTag("Student_NoHttp");
        com.yolanda.nohttp.cookie.DBCookieStore cookieManager = new com.yolanda.nohttp.cookie.DBCookieStore(context);
        cookieManager.setCookieStoreListener(new CookieLogger());
        cookieManager.setEnable(true);
        
        // Timeouts are in milliseconds, so 30000 is 30 seconds for both connect and read; OkHttp
        // performs the network calls.
        NoHttp.initialize(context, new NoHttp.Config()
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .setCacheStore(new com.yolanda.nohttp.cache.DBCacheStore(context).setEnable(true))
                .setCookieStore(cookieManager)
                .setNetworkExecutor(new OkHttpNetworkExecutor()));

    }

    // true for a negative timestamp, a missing session cookie or an expired one
    public static boolean isSessionExpired(long lastSessionTimeStamp) {
        // Only the sign of the timestamp is used. The loop returns true on the first expired
        // session cookie, even if a valid one was seen before it.
        if (lastSessionTimeStamp >= 0) {
            boolean hasExpired = true;
            for (HttpCookie cookie : getCookieManager().getCookies()) {
                if ("obbelix_session".equals(cookie.getName())) {
                    if (!cookie.hasExpired()) {
                        hasExpired = false;
                    } else {
                        return true;
                    }
                }
            }
            return hasExpired;
        }
        return true;
    }
}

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
import com.yolanda.nohttp.rest.g;

import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.net.ssl.SSLContext;

public class HttpClient {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static class CookieLogger implements com.yolanda.nohttp.c.d.a {

        @Override
        public void a(URI url, HttpCookie cookie) {
            Logger.d("onSaveCookie uri = " + url + " cookie : name = " + cookie.getName() + " domain = " + cookie.getDomain() + " date = "
                    + dateFormat.format(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000)) + " hasExpired="
                    + cookie.hasExpired());
        }

        @Override
        public void b(URI uri, HttpCookie cookie) {
            Logger.d("onRemoveCookie cookie : " + cookie.getName());
        }

    }

    public static RequestHandle execute(BaseHttpRequest request) {
        return execute(random.nextInt(), request);
    }

    private static Random random = new Random(Integer.MAX_VALUE);

    public static RequestHandle execute(int requestCode, BaseHttpRequest request) {
        Logger.d("start request time = " + System.currentTimeMillis());
        if (request.isCertificateLocalKeystore() && request.e().startsWith("https")) {
            Logger.d(request.e() + " certificateLocalKeystore is true");
            applySslConfig((g) request);
        }
        RequestHandle requestHandle = new RequestHandle();
        request.a(requestHandle);
        ResponseCallback callback = request.getCallback();
        if (callback != null) {
            callback.setUrl(request.e());
        }
        getRequestQueue().a(requestCode, request, callback);
        return requestHandle;
    }

    public static void addCallback(RequestHandle requestHandle) {
        HttpClient.getRequestQueue().a(requestHandle);
    }

    private volatile static RequestQueue requestQueue;

    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (HttpClient.class) {
                if (requestQueue == null) {
                    requestQueue = NoHttp.g();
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

                    sslContext = SslManager.createSslContext();
                }
            }
        }
        return sslContext;
    }

    public static void clearSession() {
        com.yolanda.nohttp.c.d cookieManager = getCookieManager();
        for (HttpCookie cookie : cookieManager.getCookies()) {
            if ("obbelix_session".equals(cookie.getName())) {
                cookieManager.remove(null, cookie);
            }
        }
    }

    private static com.yolanda.nohttp.c.d getCookieManager() {
        com.yolanda.nohttp.c.d cookieManager = (com.yolanda.nohttp.c.d) NoHttp.d().getCookieStore();
        return cookieManager;
    }

    private static void applySslConfig(g request) {
        request.a(getSslContext().getSocketFactory());
        request.a(SslManager.HOSTNAME_VERIFIER);
    }

    public static void init(Context context, boolean isDebug) {
        com.yolanda.nohttp.Logger.a(isDebug);
        com.yolanda.nohttp.Logger.a("Student_NoHttp");
        com.yolanda.nohttp.c.d cookieManager = new com.yolanda.nohttp.c.d(context);
        cookieManager.a(new CookieLogger());
        cookieManager.a(true);
        
        NoHttp.a(context, new NoHttp.Config()
                .a(30000)
                .b(30000)
                .a(new com.yolanda.nohttp.b.d(context).a(true))
                .a(cookieManager)
                .a(new OkHttpNetworkExecutor()));

    }

    // true for a negative timestamp, a missing session cookie or an expired one
    public static boolean isSessionExpired(long lastSessionTimeStamp) {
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

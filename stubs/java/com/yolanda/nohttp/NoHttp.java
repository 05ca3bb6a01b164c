// Stand-in for NoHttp 1.1.0 (com.yolanda.nohttp:nohttp, not served by any registry): the entry point
// of a small replacement that does real HTTP with HttpURLConnection, keeps cookies through a
// java.net.CookieManager and downloads files with progress.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.cache.DBCacheStore;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;
import com.yolanda.nohttp.tools.IOUtils;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;

public class NoHttp {
    private static Config config = new Config();
    private static CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static DownloadQueue downloadQueue;

    public static void initialize(Context context, Config initConfig) {
        config = initConfig;
        cookieManager = new CookieManager(initConfig.cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    static Config getConfig() {
        return config;
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = newDownloadQueue(3);
        }
        return downloadQueue;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return createDownloadRequest(url, RequestMethod.GET, fileFolder, filename, isRange, isDeleteOld);
    }

    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder,
                                                        String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, filename, isRange, isDeleteOld);
    }

    /**
     * Runs the request on the calling thread. Any answer of the server, whatever its status code,
     * is parsed; a failure to connect, read or parse gives a response whose get() is null and whose
     * getException() tells why.
     */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        try {
            HttpURLConnection connection = request.connect(null);
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body;
            try {
                body = IOUtils.toByteArray(in);
            } finally {
                IOUtils.closeQuietly(in);
            }
            return new Response<>(request.parseResponse(new Headers(connection.getHeaderFields()), body), null);
        } catch (Throwable e) {
            Logger.d(request.url() + " failed: " + e);
            return new Response<>(null, e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    public static class Config {
        int connectTimeout = 10000;
        int readTimeout = 10000;
        CookieStore cookieStore;

        public Config setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        /**
         * The store is dropped, so no response is ever cached or read from a cache; NoHttp itself
         * keeps responses in this store for its cache modes.
         */
        public Config setCacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Config setCookieStore(CookieStore store) {
            cookieStore = store;
            return this;
        }

        public Config setNetworkExecutor(NetworkExecutor executor) {
            return this;
        }
    }
}

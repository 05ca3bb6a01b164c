// Stand-in for NoHttp 1.1.0's cookie.DBCookieStore (not served by any registry). The real store keeps
// cookies in a database table; this one keeps them in memory and in the SharedPreferences file
// "nohttp_cookies", so that a new app start keeps the session. Session cookies (no Max-Age) are
// kept too.
package com.yolanda.nohttp.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBCookieStore implements CookieStore {

    public interface CookieStoreListener {
        void onSaveCookie(URI uri, HttpCookie cookie);

        void onRemoveCookie(URI uri, HttpCookie cookie);
    }

    private final SharedPreferences preferences;
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();
    private CookieStoreListener listener;
    private boolean enable = true;

    public DBCookieStore(Context context) {
        preferences = context.getSharedPreferences("nohttp_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setVersion(json.optInt("version"));
                long expiry = json.optLong("expiry", -1);
                cookie.setMaxAge(expiry < 0 ? -1 : Math.max(0, (expiry - System.currentTimeMillis()) / 1000));
                if (!cookie.hasExpired()) {
                    cookies.put(entry.getKey(), cookie);
                }
            } catch (JSONException | IllegalArgumentException ignored) {
            }
        }
    }

    public DBCookieStore setCookieStoreListener(CookieStoreListener cookieStoreListener) {
        listener = cookieStoreListener;
        return this;
    }

    public DBCookieStore setEnable(boolean isEnable) {
        enable = isEnable;
        return this;
    }

    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    /** Keeps the cookie; one that has already expired (Max-Age=0) removes the stored one. */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (!enable) {
            return;
        }
        if (cookie.hasExpired()) {
            remove(uri, cookie);
            return;
        }
        String key = key(cookie);
        cookies.put(key, cookie);
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        try {
            preferences.edit().putString(key, new JSONObject().put("name", cookie.getName())
                    .put("value", cookie.getValue()).put("domain", cookie.getDomain())
                    .put("path", cookie.getPath()).put("secure", cookie.getSecure())
                    .put("version", cookie.getVersion()).put("expiry", expiry).toString()).apply();
        } catch (JSONException ignored) {
        }
        if (listener != null) {
            listener.onSaveCookie(uri, cookie);
        }
    }

    /** The unexpired cookies whose domain matches the host of uri; CookieManager checks the path. */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            if (HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        if (enable) {
            for (HttpCookie cookie : cookies.values()) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    /** Cookies are kept by domain and path, not by URI. */
    @Override
    public List<URI> getURIs() {
        return new ArrayList<>();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = key(cookie);
        preferences.edit().remove(key).apply();
        boolean removed = cookies.remove(key) != null;
        if (removed && listener != null) {
            listener.onRemoveCookie(uri, cookie);
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        preferences.edit().clear().apply();
        boolean removed = !cookies.isEmpty();
        cookies.clear();
        return removed;
    }
}

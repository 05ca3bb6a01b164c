// Stand-in for NoHttp 1.1.0's BasicRequest (not served by any registry): what every request holds
// (URL, method, params, cancel sign, SSL settings) and the HttpURLConnection that sends it with the
// cookies of NoHttp's cookie manager.
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public abstract class BasicRequest {
    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private boolean multipartFormEnable;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private Object cancelSign;
    private volatile boolean canceled;
    private String jsonBody;

    public BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public void add(String key, String value) {
        params.add(new AbstractMap.SimpleEntry<String, Object>(key, value == null ? "" : value));
    }

    public void add(String key, long value) {
        add(key, Long.toString(value));
    }

    public void add(String key, Binary binary) {
        params.add(new AbstractMap.SimpleEntry<String, Object>(key, binary));
    }

    public void setMultipartFormEnable(boolean enable) {
        multipartFormEnable = enable;
    }

    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        sslSocketFactory = socketFactory;
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }

    public void setDefineRequestBodyForJson(JSONObject jsonBody) {
        this.jsonBody = jsonBody.toString();
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public void cancelBySign(Object sign) {
        if (cancelSign == sign) {
            cancel();
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Sends the request: GET params go into the query, POST params are form-encoded, or sent as
     * multipart/form-data when that is enabled or a Binary was added; a JSON body, when set, is
     * sent instead (the params then go into the query). A non-null range is sent as the Range
     * header. The cookies the server sets are kept. Returns the connection with its response code
     * read.
     */
    public HttpURLConnection connect(String range) throws IOException {
        boolean multipart = multipartFormEnable;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof Binary) {
                multipart = true;
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
        }
        String target = url;
        if ((method == RequestMethod.GET || jsonBody != null) && query.length() > 0) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        if (connection instanceof HttpsURLConnection && hostnameVerifier != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        connection.setConnectTimeout(NoHttp.getConfig().connectTimeout);
        connection.setReadTimeout(NoHttp.getConfig().readTimeout);
        connection.setRequestMethod(method.name());
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        URI uri;
        try {
            uri = connection.getURL().toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        CookieManager cookieManager = NoHttp.getCookieManager();
        Map<String, List<String>> cookies = cookieManager.get(uri, new HashMap<String, List<String>>());
        for (Map.Entry<String, List<String>> cookie : cookies.entrySet()) {
            if (!cookie.getValue().isEmpty()) {
                connection.setRequestProperty(cookie.getKey(), String.join("; ", cookie.getValue()));
            }
        }
        if (method == RequestMethod.POST) {
            connection.setDoOutput(true);
            String boundary = "NoHttpFormBoundary" + System.nanoTime();
            connection.setRequestProperty("Content-Type", jsonBody != null ? "application/json; charset=utf-8"
                    : multipart ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            if (jsonBody != null) {
                out.write(jsonBody.getBytes("UTF-8"));
            } else if (multipart) {
                writeMultipart(out, boundary);
            } else {
                out.write(query.toString().getBytes("UTF-8"));
            }
            out.close();
        }
        int responseCode = connection.getResponseCode();
        cookieManager.put(uri, connection.getHeaderFields());
        Logger.d(method + " " + target + " -> " + responseCode);
        return connection;
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, Object> param : params) {
            Object value = param.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(param.getKey()).append('"');
            if (value instanceof Binary) {
                head.append("; filename=\"").append(((Binary) value).getFileName())
                        .append("\"\r\nContent-Type: ").append(((Binary) value).getMimeType());
            } else {
                head.append("\r\nContent-Type: text/plain; charset=utf-8");
            }
            out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
            if (value instanceof Binary) {
                ((Binary) value).writeTo(out);
            } else {
                out.write(((String) value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}

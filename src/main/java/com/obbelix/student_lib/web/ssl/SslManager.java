/*
 * Exposes the platform's default host name verifier, captured once when the class loads, and the
 * default SSLContext. The checked NoSuchAlgorithmException becomes an IllegalStateException, so
 * callers need no try block.
 */
package com.obbelix.student_lib.web.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings for https URLs under the server URL: the platform's default trust store and host
 * name check (no certificate is bundled).
 */
public class SslManager {
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLContext createSslContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

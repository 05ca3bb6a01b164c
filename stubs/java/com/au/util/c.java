/*
 * Stand-in for com.au.util.c, the closed config/crypto SDK (not served). It holds no hidden data:
 * config lookups answer from the class-path settings file /com/au/util/settings.properties, the
 * secure store keeps values in memory, the time-keyed byte functions XOR with the key's bytes,
 * reports go to the log and device ids are MD5 hex of the fingerprint.
 */
package com.au.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class c {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private static final Map<String, String> secureStore = new ConcurrentHashMap<>();

    private static Properties settings;

    /** Reads the settings file once; AuUtils.init() calls it early. */
    static synchronized Properties settings() {
        if (settings == null) {
            Properties loaded = new Properties();
            try (InputStream in = c.class.getResourceAsStream("/com/au/util/settings.properties")) {
                if (in != null) {
                    loaded.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read com/au/util/settings.properties", e);
            }
            settings = loaded;
        }
        return settings;
    }

    /** Config lookup: the setting's value with each ${name} replaced by System property name. */
    public static String fun_603eba83a976468caecfc29db3869a8f(String name) {
        String value = settings().getProperty(name);
        if (value == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement = System.getProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Secure get: the value stored under name, or null. */
    public static String fun_0b35c5d258794c93ab906d426d7525f0(String name) {
        return secureStore.get(name);
    }

    /** Secure put. */
    public static void fun_f6a2a835bdde4886909460659dacf353(String name, String value) {
        secureStore.put(name, value);
    }

    /** Time-keyed transform; the inverse of fun_5b7a9e37... (XOR is its own inverse). */
    public static byte[] fun_664f2794a6764a1994a0d837732ef7e4(long key, byte[] value) {
        return xor(key, value);
    }

    /** Time-keyed transform; the inverse of fun_664f2794... */
    public static byte[] fun_5b7a9e379e95435180245b726904bb25(long key, byte[] value) {
        return xor(key, value);
    }

    private static byte[] xor(long key, byte[] value) {
        byte[] out = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            out[i] = (byte) (value[i] ^ (key >>> (8 * (i % 8))));
        }
        return out;
    }

    /** Report to the SDK's backend: here it goes to the log. */
    public static void sendMessage(int type, String message) {
        Logger.getLogger("com.au.util").info("report " + type + ": " + message);
    }

    /** Device id: 32 hex chars, the MD5 of the device fingerprint. */
    public static String fun_8148f9430ef9491cb42882452085d881(byte[] fingerprint) {
        try {
            return Md5Util.toHex(MessageDigest.getInstance("MD5").digest(fingerprint));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Resolves the server base URL, endpoint URLs and the device id, keeping each in a static field so
 * later calls skip the lookups. All raw lookups and stores are thin wrappers that pass straight
 * through to methods of the library class c. getServerUrl picks one config key through
 * selectServerUrl, and buildUrl appends a second config value to that base. getDeviceId checks
 * memory first, then the value stored under DEVICE_ID_CACHE_INDEX, then DeviceIdManager, and
 * writes a fresh 32-character id back so the next process finds it.
 */
package com.obbelix.student_lib.config;

import com.au.util.c;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.util.DeviceIdManager;

/**
 * The Class ApiConfig.
 */
public class ApiConfig {

    /** The Constant TAG. */
    private static final String TAG = ApiConfig.class.getSimpleName();

    /** The Constant CURRENT_ENV. */
    private static final int CURRENT_ENV = 1;

    /** The Constant DEVICE_ID_CACHE_INDEX. */
    private static final String DEVICE_ID_CACHE_INDEX = "2000004";
    /** The server url cache. */
    private static String serverUrlCache = null;

    /** The device id cache. */
    private static String deviceIdCache = null;

    /** The pending key cache. */
    private static String pendingKeyCache = null;


    /**
     * Select server url.
     *
     * @return the string
     */
    public static String selectServerUrl() {
        String url = null;
        // CURRENT_ENV is a compile-time constant of 1, so only the case 1 branch can run; any
        // value outside 0–3 would leave url null.
        switch (CURRENT_ENV) {
            case 0:
                url = getConfigValue("url_10003");
                break;
            case 1:
                url = getConfigValue("url_10004");
                break;
            case 2:
                url = getConfigValue("url_10002");
                break;
            case 3:
                url = getConfigValue("url_10001");
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Decrypt value.
     *
     * @param data the data
     * @return the string
     */
    public static String decryptValue(String data) {
        return c.fun_0b35c5d258794c93ab906d426d7525f0(data);
    }

    /**
     * Store value.
     *
     * @param name the name
     * @param value the value
     */
    public static void storeValue(String name, String value) {
        c.fun_f6a2a835bdde4886909460659dacf353(name, value);
    }

    /**
     * Encode bytes.
     *
     * @param key the key
     * @param value the value
     * @return the byte[]
     */
    public static byte[] encodeBytes(long key, byte[] value) {
        return c.fun_664f2794a6764a1994a0d837732ef7e4(key, value);
    }

    /**
     * Gets the config value.
     *
     * @param name the name
     * @return the config value
     */
    public static String getConfigValue(String name) {
        return c.fun_603eba83a976468caecfc29db3869a8f(name);
    }

    /**
     * Decode bytes.
     *
     * @param key the key
     * @param value the value
     * @return the byte[]
     */
    public static byte[] decodeBytes(long key, byte[] value) {
        return c.fun_5b7a9e379e95435180245b726904bb25(key, value);
    }


    /**
     * Gets the server url.
     *
     * @return the server url
     */
    public static String getServerUrl() {
        // Only a non-null result stays cached; if selectServerUrl returns null, every later call
        // repeats the lookup.
        if (serverUrlCache == null) {
            serverUrlCache = selectServerUrl();
        }
        return serverUrlCache;
    }

    /**
     * Gets the device id.
     *
     * @return the device id
     */
    public static String getDeviceId() {
        if (deviceIdCache != null) { // 先取内存
            return deviceIdCache;
        }
        // On a memory miss the lookup uses DEVICE_ID_CACHE_INDEX, the same key storeValue writes
        // to below, so an id stored by an earlier process is found here.
        deviceIdCache = decryptValue(DEVICE_ID_CACHE_INDEX);
        if (deviceIdCache == null) {
            deviceIdCache = DeviceIdManager
                    .resolveDeviceId(AppContext.get());
            // Only an id of exactly 32 characters is persisted; any other length is replaced in
            // memory by the marker string and reported through c.sendMessage, and since nothing is
            // stored, the next process resolves the id again.
            if (deviceIdCache.length() == 32) {
                storeValue(DEVICE_ID_CACHE_INDEX, deviceIdCache);
            }
            else {
                deviceIdCache = "BUG_NOT_32_DIGIT";
                c.sendMessage(1, deviceIdCache);
            }
        }
        else {
            // An id that was already stored is passed to DeviceIdManager.syncDeviceId so the id
            // files can be aligned with it.
            DeviceIdManager.syncDeviceId(deviceIdCache);
        }
        return deviceIdCache;
    }

    /**
     * Builds the url.
     *
     * @param indexName the index name
     * @return the string
     */
    public static String buildUrl(String indexName) {
        String url = null;
        String serverUrl = getServerUrl();
        // Returns null when either the base URL or the endpoint value is missing. The two parts
        // are joined without a separator, so any slash must already be in one of the config
        // values.
        if (serverUrl != null) {
            String apiUrl = getConfigValue(indexName);
            if (apiUrl != null) {
                url = serverUrl + apiUrl;//组合url
            }
        }
        return url;
    }

}

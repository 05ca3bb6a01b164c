/*
 * Process-wide singleton cache of named maps, each holding values under string keys. A whole named
 * map can be dropped with remove, or every map with clear.
 */
package com.obbelix.student_lib.lookup;

import java.util.HashMap;
import java.util.Map;

/**
 * 要缓存的数据，缓存到这里，可以根据名称清除缓存
 */

public class DataCache {
    private static volatile DataCache instance = null;
    private static Map<String, Map<String, Object>> cache = new HashMap<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public Object getValue(String key, String mapKey) {
        Map<String, Object> map = cache.get(key);
        // A missing or empty named map gives "" rather than null, but a missing mapKey in a
        // non-empty map gives null; callers must handle both results.
        if (map == null || map.isEmpty()) {
            return "";
        }
        return map.get(mapKey);
    }

    public Map<String, Object> getMap(String key) {
        return cache.get(key);
    }

    public void put(String key, Map<String, Object> dataMap) {
        // Replaces any map already stored under key; the same map reference is kept, so later
        // changes to it show through the cache.
        cache.put(key, dataMap);
    }

    public void clear() {
        cache.clear();
    }

    public void remove(String key) {
        cache.remove(key);
    }
}

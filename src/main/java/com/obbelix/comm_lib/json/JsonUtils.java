/*
 * Wraps fastjson parsing and serialization so that fastjson's unchecked JSONException reaches
 * callers as the checked JSONFormatException. Only JSONException is translated, and any other
 * runtime exception passes through unchanged.
 */
package com.obbelix.comm_lib.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JsonUtils {

    public static <T> T fromJson(String jsonStr, Class<T> clazz) throws JSONFormatException {
        try {
            return JSON.parseObject(jsonStr, clazz);
        } catch (JSONException e) {
            if (e != null) {
                e.printStackTrace();
            }

            // The message holds the target class name and the whole input string, so the full
            // payload appears in the exception text.
            throw new JSONFormatException("json format to " + clazz.getName() + " exception :"
                    + jsonStr);
        }
    }

    public static String toJson(Object obj) throws JSONFormatException {
        try {
            return JSON.toJSONString(obj);
        } catch (JSONException e) {
            // Only the object's class name goes into this message, not its contents.
            throw new JSONFormatException(obj.getClass().getName() + " to json exception");
        }
    }
}

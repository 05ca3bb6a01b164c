/*
 * Immutable name and value, used by MultipartEntity for its Content-Type header; the name must not
 * be null, but the value may be.
 */
package com.obbelix.student_lib.log.http;

public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}

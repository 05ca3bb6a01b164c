/*
 * Pairs a header name and value through NameValuePair; toString joins them as the name, a colon
 * and a space, then the value.
 */
package com.obbelix.student_lib.log.http;

/**
 * One header field of a multipart part, e.g. "Content-Type: text/plain".
 */
public class Header extends NameValuePair {

    public Header(final String name, final String value) {
        super(name, value);
    }

    @Override
    public String toString() {
        return getName() + ": " + getValue();
    }
}

/*
 * Holds the US-ASCII charset as a shared constant.
 */
package com.obbelix.student_lib.log.http;

import java.nio.charset.Charset;

public class MIME {
    public static final Charset ASCII = Charset.forName("US-ASCII");
}

/*
 * Multipart formatting modes; MultipartEntity uses STRICT when given null.
 */
package com.obbelix.student_lib.log.http;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE,
}

package com.obbelix.student_lib.log.http;

/**
 * Type, charset, transfer encoding and length of a part; a negative length means unknown.
 */
public interface ContentDescriptor {
    /**
     * Returns the content type of the data.
     */
    String getMimeType();

    /**
     * Returns the character encoding of the data or <code>null</code> if it is not applicable.
     */
    String getCharset();

    /**
     * Returns the transfer encoding of the data.
     */
    String getTransferEncoding();

    /**
     * Returns the content length of the data, if it is known. Otherwise, returns a negative value.
     */
    long getContentLength();
}

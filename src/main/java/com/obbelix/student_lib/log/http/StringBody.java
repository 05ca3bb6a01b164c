/*
 * Holds a text part as bytes encoded once in the constructor with MIME.ASCII, so writeTo and
 * getContentLength always work from the same array. The part reports no file name and an 8bit
 * transfer encoding.
 */
package com.obbelix.student_lib.log.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text part, sent as text/plain in US-ASCII.
 */
public class StringBody extends AbstractContentBody {
    private final byte[] content;
    private final Charset charset;

    public StringBody(final String text) {
        super("text/plain");
        this.charset = MIME.ASCII;
        // String.getBytes(Charset) replaces characters the charset cannot map with its replacement
        // bytes instead of throwing.
        this.content = text.getBytes(this.charset);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        out.write(this.content);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getCharset() {
        return this.charset.name();
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }
}

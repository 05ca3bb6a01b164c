/*
 * Builds a multipart/form-data request body. The boundary, either supplied or randomly generated,
 * is passed to MultipartBody and also written into the Content-Type header, so the header always
 * names the boundary the body uses. Parts added through addPart, whether given ready-made or built
 * from a name and a ContentBody, go to the MultipartBody. writeTo and getTotalLength delegate to
 * it as well.
 */
package com.obbelix.student_lib.log.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Random;

public class MultipartEntity {
    /**
     * 64 characters: '-', '_', digits, then lower- and upper-case letters.
     */
    private final static char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final MultipartBody multipart;
    private final NameValuePair contentTypeHeader;

    public MultipartEntity() {
        this(HttpMultipartMode.STRICT, null, null);
    }

    public MultipartEntity(final HttpMultipartMode mode, final String boundary,
                           final Charset charset) {
        String b = boundary;
        if (b == null) {
            b = generateBoundary();
        }
        HttpMultipartMode m = mode;
        if (m == null) {
            m = HttpMultipartMode.STRICT;
        }
        this.multipart = new MultipartBody("form-data", charset, b, m);
        this.contentTypeHeader = new NameValuePair("Content-Type", formatContentType(b, charset));
    }

    protected String generateBoundary() {
        final StringBuilder buffer = new StringBuilder();
        final Random rand = new Random();
        // nextInt(11) yields 0 to 10, so the boundary is 30 to 40 characters long.
        final int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * For example, boundary "abc" with UTF-8 gives "multipart/form-data; boundary=abc;
     * charset=UTF-8"; a null charset omits the last parameter.
     */
    protected String formatContentType(final String boundary, final Charset charset) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("multipart/form-data");
        buffer.append("; boundary="); buffer.append(boundary);
        if (charset != null) {
            buffer.append("; charset="); buffer.append(charset.name());
        }
        return buffer.toString();
    }

    public void addPart(final FormBodyPart bodyPart) {
        this.multipart.addBodyPart(bodyPart);
    }

    public void writeTo(final OutputStream outputStream) throws IOException {
        this.multipart.writeTo(outputStream);
    }

    public void addPart(final String name, final ContentBody contentBody) {
        addPart(new FormBodyPart(name, contentBody));
    }

    public NameValuePair getContentType() {
        return contentTypeHeader;
    }

    public NameValuePair getContentEncoding() {
        return null;
    }

    private long contentLength;

    public long getTotalLength() {
        // The total is recomputed from the multipart body on every call, so it reflects parts
        // added since the last call.
        contentLength = multipart.getTotalLength();
        return contentLength;
    }
}

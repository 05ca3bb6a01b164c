/*
 * A form part whose content is held in memory. The array is cloned on construction, so later
 * changes to the caller's array do not affect what writeTo sends or what getContentLength reports.
 * The MIME type defaults to application/octet-stream, and the transfer encoding is always binary
 * with no charset.
 */
package com.obbelix.student_lib.log.http;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody extends AbstractContentBody {
    private final byte[] content;
    private final String fileName;

    public ByteArrayBody(byte[] content, String fileName) {
        this(content, "application/octet-stream", fileName);
    }

    public ByteArrayBody(final byte[] content, final String mimeType, final String fileName) {
        super(mimeType);
        if (content == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        this.content = content.clone();
        this.fileName = fileName;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        out.write(this.content);
    }

    @Override
    public String getFilename() {
        return this.fileName;
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }
}

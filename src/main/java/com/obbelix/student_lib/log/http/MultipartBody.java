/*
 * Serialises a list of FormBodyPart objects as a multipart body onto an OutputStream. It computes
 * the body's length by running the same writer without the contents, so the length and the written
 * output share one layout. Parts are written in the order they were added. Separators are fixed
 * ASCII bytes, while the boundary and the header names and values are encoded in the body's
 * charset.
 */
package com.obbelix.student_lib.log.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a multipart entity: each part as "--boundary", its header fields, a blank line and
 * its content, then "--boundary--". STRICT writes every field of a part; BROWSER_COMPATIBLE only
 * Content-Disposition and Content-Type. The subtype is "form-data"; MultipartEntity names it in
 * its Content-Type.
 */
public class MultipartBody {
    /**
     * Encoded once and shared, since these bytes never change.
     */
    private static final ByteArrayBuffer FIELD_SEP = encode(MIME.ASCII, ": ");
    private static final ByteArrayBuffer CR_LF = encode(MIME.ASCII, "\r\n");
    private static final ByteArrayBuffer TWO_DASHES = encode(MIME.ASCII, "--");

    private final Charset charset;
    private final String boundary;
    private final HttpMultipartMode mode;
    private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();

    public MultipartBody(final String subType, final Charset charset, final String boundary,
                         final HttpMultipartMode mode) {
        // A null charset falls back to ASCII for the boundary and header text.
        this.charset = charset != null ? charset : MIME.ASCII;
        this.boundary = boundary;
        this.mode = mode;
    }

    private static ByteArrayBuffer encode(final Charset charset, final String string) {
        ByteBuffer encoded = charset.encode(string);
        ByteArrayBuffer buffer = new ByteArrayBuffer(encoded.remaining());
        // Copies only the encoded bytes, from position for the remaining length, because the
        // buffer's backing array may be longer than its content.
        buffer.append(encoded.array(), encoded.position(), encoded.remaining());
        return buffer;
    }

    private static void writeBytes(final ByteArrayBuffer bytes, final OutputStream out) throws IOException {
        out.write(bytes.toByteArray(), 0, bytes.length());
    }

    private void writeBytes(final String string, final OutputStream out) throws IOException {
        // Characters the charset cannot map are replaced by Charset.encode rather than rejected,
        // so a non-ASCII filename written as ASCII loses those characters.
        writeBytes(encode(this.charset, string), out);
    }

    private void writeField(final Header field, final OutputStream out) throws IOException {
        writeBytes(field.getName(), out);
        writeBytes(FIELD_SEP, out);
        writeBytes(field.getValue(), out);
        writeBytes(CR_LF, out);
    }

    public void addBodyPart(final FormBodyPart part) {
        if (part == null) {
            // A null part is ignored rather than stored, so the loops below never meet null.
            return;
        }
        this.parts.add(part);
    }

    private void doWriteTo(final OutputStream out, final boolean writeContent) throws IOException {
        for (FormBodyPart part : this.parts) {
            writeBytes(TWO_DASHES, out);
            writeBytes(this.boundary, out);
            writeBytes(CR_LF, out);
            for (Header field : part.getHeader()) {
                // Any mode other than STRICT keeps only Content-Disposition and Content-Type,
                // matched ignoring case, so Content-Transfer-Encoding is left out.
                if (this.mode == HttpMultipartMode.STRICT
                        || field.getName().equalsIgnoreCase("Content-Disposition")
                        || field.getName().equalsIgnoreCase("Content-Type")) {
                    writeField(field, out);
                }
            }
            // The blank line ends the headers and is written even when the content is skipped, so
            // the measured frame matches the real one.
            writeBytes(CR_LF, out);
            if (writeContent) {
                part.getBody().writeTo(out);
            }
            // This CRLF ends the content, so the next --boundary starts on its own line.
            writeBytes(CR_LF, out);
        }
        // The closing delimiter follows even when the part list is empty; for boundary b the whole
        // body is then just --b-- and CRLF.
        writeBytes(TWO_DASHES, out);
        writeBytes(this.boundary, out);
        writeBytes(TWO_DASHES, out);
        writeBytes(CR_LF, out);
    }

    public void writeTo(final OutputStream out) throws IOException {
        doWriteTo(out, true);
    }

    /**
     * The length of the whole body, or -1 when a part does not know its length.
     */
    public long getTotalLength() {
        long contentLength = 0;
        for (FormBodyPart part : this.parts) {
            long length = part.getBody().getContentLength();
            // One unknown length makes the whole total unknown, so the loop stops at once.
            if (length < 0) {
                return -1;
            }
            contentLength += length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writing everything except the contents measures the framing, which is then added to
            // the summed content lengths; for example, 300 framing bytes plus parts of 100 and 50
            // bytes give 450. The total matches writeTo only if each body writes exactly
            // getContentLength bytes.
            doWriteTo(out, false);
            return contentLength + out.size();
        } catch (IOException e) {
            return -1;
        }
    }
}

/*
 * Builds one part of a multipart form. It checks that the name and body are present, then derives
 * three header fields from the body in a fixed order: Content-Disposition, Content-Type and
 * Content-Transfer-Encoding. MultipartBody later writes these headers and the body for each part,
 * and addField can append further headers after them.
 */
package com.obbelix.student_lib.log.http;

/**
 * One named part of a multipart form: its body and the Content-Disposition, Content-Type and
 * Content-Transfer-Encoding fields made from it.
 */
public class FormBodyPart {
    private final String name;
    private final HeaderGroup header;
    private final ContentBody body;

    public FormBodyPart(final String name, final ContentBody body) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("Body may not be null");
        }
        this.name = name;
        this.body = body;
        this.header = new HeaderGroup();

        // For example, the name file with the filename log.txt gives form-data; name="file";
        // filename="log.txt". A body with no filename gets only the name.
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
        if (body.getFilename() != null) {
            disposition.append("; filename=\"").append(body.getFilename()).append('"');
        }
        addField("Content-Disposition", disposition.toString());
        // A body with mime type text/plain and charset UTF-8 gives text/plain; charset=UTF-8; with
        // no charset, only the mime type is written.
        StringBuilder type = new StringBuilder(body.getMimeType());
        if (body.getCharset() != null) {
            type.append("; charset=").append(body.getCharset());
        }
        addField("Content-Type", type.toString());
        addField("Content-Transfer-Encoding", body.getTransferEncoding());
    }

    public String getName() {
        return this.name;
    }

    public ContentBody getBody() {
        return this.body;
    }

    public HeaderGroup getHeader() {
        return this.header;
    }

    public void addField(final String name, final String value) {
        this.header.addHeader(new Header(name, value));
    }
}

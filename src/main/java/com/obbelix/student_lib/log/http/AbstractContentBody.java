/*
 * Base for content bodies that require a MIME type and split it at the first '/'. For example,
 * "application/octet-stream" gives media type "application" and subtype "octet-stream", while
 * "text" gives "text" and a null subtype.
 */
package com.obbelix.student_lib.log.http;

public abstract class AbstractContentBody implements ContentBody {
    private final String mimeType;
    private final String mediaType;
    private final String subType;

    public AbstractContentBody(final String mimeType) {
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }
}

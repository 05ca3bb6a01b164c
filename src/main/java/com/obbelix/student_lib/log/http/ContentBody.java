package com.obbelix.student_lib.log.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of one multipart part: its bytes plus an optional file name.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Writes the entity content out to the output stream.
     *
     */
    void writeTo(OutputStream out) throws IOException;

    /**
     * Returns <code>filename</code> parameter of the <code>Content-Disposition</code> header field
     * or <code>null</code> if it is not available.
     */
    String getFilename();

}

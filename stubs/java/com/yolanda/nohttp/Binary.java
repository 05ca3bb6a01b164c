// Stand-in for NoHttp 1.1.0's Binary (not served by any registry): a file part of a multipart form.
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.OutputStream;

public interface Binary {
    String getFileName();

    String getMimeType();

    void writeTo(OutputStream out) throws IOException;
}

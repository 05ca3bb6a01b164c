// Stand-in for NoHttp 1.1.0's ByteArrayBinary (not served by any registry): sends bytes as a file part.
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBinary implements Binary {
    private final byte[] data;
    private final String fileName;

    public ByteArrayBinary(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getMimeType() {
        return "application/octet-stream";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }
}

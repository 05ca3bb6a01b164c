/*
 * A growable byte array where only the first length bytes are data.
 */
package com.obbelix.student_lib.log.http;

import java.util.Arrays;

public class ByteArrayBuffer {
    private byte[] buffer;
    private int length;

    public ByteArrayBuffer(int capacity) {
        super();
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.buffer = new byte[capacity];
    }

    private void ensureCapacity(final int required) {
        // Growth doubles the array, or jumps to the required size if doubling is not enough. For
        // example, capacity 4 holding 3 bytes plus 10 more needs 13, and since 8 is less than 13
        // the new capacity is 13.
        int capacity = this.buffer.length << 1;
        if (capacity < required) {
            capacity = required;
        }
        byte[] tmp = new byte[capacity];
        System.arraycopy(this.buffer, 0, tmp, 0, this.length);
        this.buffer = tmp;
    }

    public int length() {
        return this.length;
    }

    public void append(final byte[] b, int off, int len) {
        if (b == null) {
            return;
        }
        // The off+len<0 test catches int overflow. A null array, by contrast, is ignored without
        // an exception.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) < 0) || ((off + len) > b.length)) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        int newlen = this.length + len;
        if (newlen > this.buffer.length) {
            ensureCapacity(newlen);
        }
        System.arraycopy(b, off, this.buffer, this.length, len);
        this.length = newlen;
    }

    public byte[] toByteArray() {
        // Copies only the used bytes, so the returned array does not share storage with the
        // buffer.
        return Arrays.copyOf(this.buffer, this.length);
    }
}

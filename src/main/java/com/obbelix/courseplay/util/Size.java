/*
 * Mutable width and height pair that SizeUtil reads and fills.
 */
package com.obbelix.courseplay.util;

public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

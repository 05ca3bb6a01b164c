/*
 * Holds the shadow settings for ShadowDrawable behind chainable setters that return this, with
 * shadowSide as a bit mask of the four side flags, and computes how much room the shadow needs.
 */
package com.obbelix.student_lib.widget;

/**
 * The shadow a ShadowDrawable paints: colour, blur radius, offset, and the sides it shows on
 * (flags 1 left, 16 top, 256 right, 4096 bottom; all four by default).
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    /**
     * A side is shown when its flag's bit is set in this mask; the default sets all four.
     */
    private int shadowSide = 1 | 16 | 256 | 4096;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public int getShadowSide() {
        return shadowSide;
    }

    /**
     * How far the painted rect keeps from each shadowed side: room for the blur and the offset.
     */
    public int getShadowOffset() {
        // No radius means no inset, even with an offset. Radius 8 with dx 2 and dy 4 gives 8 + 4 =
        // 12.
        return shadowRadius <= 0 ? 0 : shadowRadius + Math.max(shadowDx, shadowDy);
    }
}

/*
 * Scales a size to fit inside bounds while keeping its aspect ratio.
 */
package com.obbelix.courseplay.util;

public class SizeUtil {

    /**
     * 保证w/h不变，使size的尺寸适应bounds大小
     */
    public static Size fitSize(Size size, Size bounds) {
        float sourceRatio = (float) size.width / (float) size.height;
        float targetRatio = (float) bounds.width / (float) bounds.height;
        Size target = new Size(0, 0);
        // When the source is wider than the bounds, width fills them. For example, 1600x900 into
        // 1000x1000 gives 1000x562, because the int cast drops the 0.5.
        if (sourceRatio > targetRatio) {
            target.width = bounds.width;
            target.height = (int) (target.width / sourceRatio);
        } else {
            target.height = bounds.height;
            target.width = (int) (target.height * sourceRatio);
        }
        return target;
    }
}

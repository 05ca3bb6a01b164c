/*
 * Holds shared constant values; Values.version is the string "1".
 */
package com.obbelix.student_lib.lookup;

public class Constants {

    /**
     * 常用值类型常量类
     */
    public static class Values {

        public static final String version = String.valueOf(1);
    }
}

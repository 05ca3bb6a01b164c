/*
 * Maps integer status codes to the button type shown for a course; ofType scans the constants in
 * declaration order and falls back to UNKNOWN, whose own code is -1, for any unmatched code.
 */
package com.obbelix.student_lib.enums;

/**
 * 课程状态对应的按钮类型
 */

public enum CourseButtonType {
    EMPTY(0), START_COURSE(1), PREVIEW_COURSE(2), CONTACT_ADMIN(3), TIME_TO_OPEN(4), UNKNOWN(-1);

    private int code;

    CourseButtonType(int typeCode) {
        this.code = typeCode;
    }


    public static CourseButtonType ofType(int typeCode) {
        for (CourseButtonType type : CourseButtonType.values()) {
            if (type.matchesCode(typeCode)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    private boolean matchesCode(int code) {
        return this.code == code;
    }
}

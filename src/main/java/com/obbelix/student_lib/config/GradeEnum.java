/*
 * Ties each grade constant to two numeric codes, gradeType and grade, and a string resource for
 * its display name; static helpers translate between names and codes by scanning all constants in
 * declaration order. Names come from resources through AppContext on every call, and every failed
 * lookup ends in UNKNOWN or -1 rather than null.
 */
package com.obbelix.student_lib.config;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.R;

public enum GradeEnum {
    /**
     * gradeType and grade run in opposite blocks: gradeType 1–6 pair with grade 7–12 and gradeType
     * 7–12 with grade 1–6, so getNameByGrade(7) gives CHUYI's name while getNameByGradeType(7)
     * gives YINIANJI's.
     */
    CHUYI(1, 7, R.string.grade_01),
    CHUER(2, 8, R.string.grade_02),
    CHUSAN(3, 9, R.string.grade_03),
    GAOYI(4, 10, R.string.grade_04),
    GAOER(5, 11, R.string.grade_05),
    GAOSAN(6, 12, R.string.grade_06),
    YINIANJI(7, 1, R.string.grade_07),
    ERNIANJI(8, 2, R.string.grade_08),
    SANNIANJI(9, 3, R.string.grade_09),
    SININAJI(10, 4, R.string.grade_10),
    WUNIANJI(11, 5, R.string.grade_11),
    LIUNIANJI(12, 6, R.string.grade_12),
    UNKNOWN(-1, -1, R.string.unknown);


    private int gradeType;

    private int grade;
    private int gradeNameRes;

    GradeEnum(int gradeType, int grade, int gradeNameRes) {
        this.gradeType = gradeType;
        this.grade = grade;
        this.gradeNameRes = gradeNameRes;
    }


    public int getGradeType() {
        return gradeType;
    }

    public int getGrade() {
        return grade;
    }

    public String getGradeName() {
        return AppContext.getContext().getResources().getString(gradeNameRes);
    }

    /**
     * 根据年级名称获取年级id
     */
    public static int getGradeByName(String gradeName) {
        // The name must equal the resource text exactly; a null or unmatched name, or UNKNOWN's
        // own name, gives -1.
        for (GradeEnum ge : GradeEnum.values()) {
            if (ge.getGradeName().equals(gradeName)) {
                return ge.getGrade();
            }
        }
        return -1;
    }

    /**
     * 根据年级名称获取年级类型id
     */
    public static int getGradeTypeByName(String gradeName) {
        for (GradeEnum ge : GradeEnum.values()) {
            if (ge.getGradeName().equals(gradeName)) {
                return ge.getGradeType();
            }
        }
        return -1;
    }

    /**
     * 根据grade年级grade获取具体年级名称
     */
    public static String getNameByGrade(int grade) {
        // getNameByGrade(-1) finds UNKNOWN itself, so it and any unmatched grade return the same
        // text.
        for (GradeEnum ge : GradeEnum.values()) {
            if (ge.getGrade() == grade) {
                return ge.getGradeName();
            }
        }
        return UNKNOWN.getGradeName();
    }

    /**
     * 根据grade年级类型获取年级名称
     */
    public static String getNameByGradeType(int gradeType) {
        for (GradeEnum ge : GradeEnum.values()) {
            if (ge.getGradeType() == gradeType) {
                return ge.getGradeName();
            }
        }
        return UNKNOWN.getGradeName();
    }

    /**
     * 根据年级名称获取GradeEnum对象
     */
    public static GradeEnum isGrade(String gradeName) {
        for (GradeEnum ge : GradeEnum.values()) {
            if (ge.getGradeName().equals(gradeName)) {
                return ge;
            }
        }
        return UNKNOWN;
    }
}

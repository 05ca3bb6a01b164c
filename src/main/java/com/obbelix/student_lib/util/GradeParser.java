/*
 * A singleton that turns a localized grade label into a number that falls as the grade rises. The
 * labels are compared with the string resources R.string.grade_01 to grade_06.
 */
package com.obbelix.student_lib.util;

import android.content.Context;

import com.obbelix.student_lib.R;

/**
 * <p>
 * 解析器，将字符串的年级解析转化为数字
 */

public class GradeParser {

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     * Only the first caller's context is kept, and later contexts are ignored.
     */
    private static volatile GradeParser instance;
    private Context appContext;

    private GradeParser(Context context) {
        appContext = context;
    }

    public static GradeParser getInstance(Context context) {
        if (null == instance) {
            synchronized (GradeParser.class) {
                if (null == instance) {
                    instance = new GradeParser(context);
                }
            }
        }
        return instance;
    }

    /**
     * 解析年级
     *
     * @param grade
     * @return
     */
    public int parseGradeLevel(String grade) {

        // Example: the label from grade_01 gives 12 and the one from grade_06 gives 7; any other
        // text gives -1. grade must not be null, because equals is called on it.
        int gradeLevel = -1;
        // Labels are read through the stored context on each call, so input must be in the same
        // language as that context's resources.
        if (grade.equals(appContext.getString(R.string.grade_01))) {
            gradeLevel = 12; //一年级       学生端 1年级 （对应数值 12）
        } else if (grade.equals(appContext.getString(R.string.grade_02))) {
            gradeLevel = 11; //二年级       学生端 2年级 （对应数值 11）
        } else if (grade.equals(appContext.getString(R.string.grade_03))) {
            gradeLevel = 10; //三年级       学生端 3年级 （对应数值 10）
        } else if (grade.equals(appContext.getString(R.string.grade_04))) {
            gradeLevel = 9; //四年级        学生端 4年级 （对应数值 9）
        } else if (grade.equals(appContext.getString(R.string.grade_05))) {
            gradeLevel = 8; //五年级        学生端 5年级 （对应数值 8）
        } else if (grade.equals(appContext.getString(R.string.grade_06))) {
            gradeLevel = 7; //六年级        学生端 6年级 （对应数值 7）
        }

        return gradeLevel;
    }

}

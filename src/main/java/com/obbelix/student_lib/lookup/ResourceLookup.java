/*
 * Turns numeric subject, teacher-level and course-type codes into drawable resource ids and
 * localized display strings. The icon and background lookups fall back to the English resources
 * for any code other than 2, 3, 4, 5 or 8. The three name lookups read string resources through
 * AppContext and return the unknown string for codes they don't list, so AppContext must be set up
 * before they run.
 */
package com.obbelix.student_lib.lookup;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.R;

public class ResourceLookup {
    public static int subjectIcon(int subject) {
        // The default is the English icon, so code 3 and any unlisted code, such as 0 or 6, all
        // return icon_english.
        int icon = R.drawable.icon_english;
        switch (subject) {
            // The case labels here and in subjectBackground must stay the same, or an icon and its
            // background would disagree for some subject.
            case 2:
                icon = R.drawable.icon_math;
                break;
            case 3:
                icon = R.drawable.icon_english;
                break;
            case 4:
                icon = R.drawable.icon_physical;
                break;
            case 5:
                icon = R.drawable.icon_chemical;
                break;
            case 8:
                icon = R.drawable.icon_biology;
                break;
        }
        return icon;
    }

    public static int subjectBackground(int subject) {
        // Same fallback as subjectIcon: subject 7, for example, has no case and yields
        // bg_course_todo_english.
        int bg = R.drawable.bg_course_todo_english;
        switch (subject) {
            case 2:
                bg = R.drawable.bg_course_todo_math;
                break;
            case 3:
                bg = R.drawable.bg_course_todo_english;
                break;
            case 4:
                bg = R.drawable.bg_course_todo_physical;
                break;
            case 5:
                bg = R.drawable.bg_course_todo_chemical;
                break;
            case 8:
                // Code 8 is the last mapped code; codes 6 and 7 in between fall through to the
                // English default.
                bg = R.drawable.bg_course_todo_biology;
                break;
        }
        return bg;
    }

    public static String teacherLevelName(int level) {
        String levelName;
        // Levels 0 to 5 each get their own string resource; a value like -1 or 6 takes the default
        // branch and returns R.string.unknown.
        switch (level) {
            case 0:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_0);
                break;
            case 1:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_1);
                break;
            case 2:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_2);
                break;
            case 3:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_3);
                break;
            case 4:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_4);
                break;
            case 5:
                levelName = AppContext.getInstance().getString(R.string.teacher_level_5);
                break;
            default:
                // Any unlisted level falls back to the unknown string instead of throwing, so the
                // result is never null.
                levelName = AppContext.getInstance().getString(R.string.unknown);
                break;
        }
        return levelName;
    }

    public static String courseTypeName(int type) {
        String levelName;
        // The local variable is named levelName, but it holds the course type name; only codes 0
        // to 3 are known.
        switch (type) {
            case 0:
                levelName = AppContext.getInstance().getString(R.string.course_type_0);
                break;
            case 1:
                levelName = AppContext.getInstance().getString(R.string.course_type_1);
                break;
            case 2:
                levelName = AppContext.getInstance().getString(R.string.course_type_2);
                break;
            case 3:
                levelName = AppContext.getInstance().getString(R.string.course_type_3);
                break;
            default:
                // Course type 4 or above, or any negative value, returns the same unknown string
                // as the other lookups.
                levelName = AppContext.getInstance().getString(R.string.unknown);
                break;
        }
        return levelName;
    }

    public static String subjectName(int subject) {
        String subjectName;
        // Known codes are 0 to 11 plus 20; for example 15 matches no case and returns
        // R.string.unknown.
        switch (subject) {
            case 0:
                subjectName = AppContext.getInstance().getString(R.string.subject_0);
                break;
            case 1:
                subjectName = AppContext.getInstance().getString(R.string.subject_1);
                break;
            case 2:
                subjectName = AppContext.getInstance().getString(R.string.subject_2);
                break;
            case 3:
                subjectName = AppContext.getInstance().getString(R.string.subject_3);
                break;
            case 4:
                subjectName = AppContext.getInstance().getString(R.string.subject_4);
                break;
            case 5:
                subjectName = AppContext.getInstance().getString(R.string.subject_5);
                break;
            case 6:
                subjectName = AppContext.getInstance().getString(R.string.subject_6);
                break;
            case 7:
                subjectName = AppContext.getInstance().getString(R.string.subject_7);
                break;
            case 8:
                subjectName = AppContext.getInstance().getString(R.string.subject_8);
                break;
            case 9:
                subjectName = AppContext.getInstance().getString(R.string.subject_9);
                break;
            case 10:
                subjectName = AppContext.getInstance().getString(R.string.subject_10);
                break;
            case 11:
                subjectName = AppContext.getInstance().getString(R.string.subject_11);
                break;
            // 20 is listed separately, so the subject codes are not one contiguous range and a
            // plain array index would not work.
            case 20:
                subjectName = AppContext.getInstance().getString(R.string.subject_20);
                break;
            default:
                subjectName = AppContext.getInstance().getString(R.string.unknown);
                break;
        }
        return subjectName;
    }

}

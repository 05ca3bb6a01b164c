/*
 * Lists subjects, each with a numeric id, a name string resource, an icon drawable and a card
 * background drawable. The constructor turns -1 for either drawable into a default, so neither
 * drawable getter ever returns -1. ofSubject maps an id to its constant and getSubjectByName maps
 * a display name to its id, both by scanning constants in declaration order.
 */
package com.obbelix.student_lib.config;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.R;

public enum SubjectEnum {
    ALL(0, R.string.subject_all, -1,R.drawable.card_all_consume),
    CHINESE(1, R.string.subject_chinese, R.drawable.course_subject_chinese,R.drawable.card_chinese),
    MATH(2, R.string.subject_math, R.drawable.course_subject_math,R.drawable.card_math),
    ENGLISH(3, R.string.subject_english, R.drawable.course_subject_english,R.drawable.card_english),
    PHYSICAL(4, R.string.subject_physics, R.drawable.course_subject_physical,R.drawable.card_physical),
    CHEMICAL(5, R.string.subject_chemical, R.drawable.course_subject_chemical,R.drawable.card_chemistry),
    HISTORY(6, R.string.subject_history, R.drawable.course_subject_history,R.drawable.card_history),
    GEOGRAPHY(7, R.string.subject_geography, R.drawable.course_subject_geography,R.drawable.card_geography),
    BIOLOGY(8, R.string.subject_biology, R.drawable.course_subject_biology,R.drawable.card_biology),
    POLITICS(9, R.string.subject_politics, R.drawable.course_subject_politicsl,R.drawable.card_political),
    WENZONG(10, R.string.subject_wenzong, R.drawable.course_subject_wenzong,R.drawable.card_wenzong),
    LIZONG(11, R.string.subject_lizong, R.drawable.course_subject_lizong,R.drawable.card_lizong),
    SCIENCE(12, R.string.subject_science, R.drawable.course_subject_science,-1),
    HISTORY_SOCIETY(13, R.string.subject_history_society, -1,-1),
    MORAL(14, R.string.subject_moral, -1,-1),
    ULTRA_MATH(15, R.string.subject_ultra_math, R.drawable.course_subject_ultra_math,-1),
    TECH(16, R.string.subject_tech, -1,-1),
    ANCIENT_CHINESE(17, R.string.subject_ancient_chinese, -1,-1),
    /**
     * Ids jump from 17 to 20, so ofSubject(18) or ofSubject(19) gives UNKNOWN.
     */
    ZONGHE(20, R.string.subject_zonghe, -1,-1),
    UNKNOWN(-1, R.string.unknown, -1,R.drawable.card_unknown),;


    SubjectEnum(int subjectId, int subjectNameRes, int subjectIconRes,int bgRes) {
        this.subjectId = subjectId;
        this.subjectNameRes = subjectNameRes;
        this.subjectIconRes = subjectIconRes;

        // Example: HISTORY_SOCIETY passes -1 for both, so it ends up with course_subject_math as
        // icon and card_wenzong as background; ALL keeps card_all_consume but gets the math icon.
        if(subjectIconRes == -1){
            this.subjectIconRes = R.drawable.course_subject_math;
        }
        this.subjectBgRes = bgRes;
        if(bgRes == -1){
            this.subjectBgRes=R.drawable.card_wenzong;
        }
    }

    private int subjectId;
    private int subjectNameRes;
    private int subjectIconRes;
    private int subjectBgRes;

    public int getSubjectId() {
        return subjectId;
    }

    /**
     * Looked up through AppContext on each call, not cached, so getSubjectByName compares against
     * the current resource text.
     */
    public String getSubjectName() {
        return AppContext.getContext().getResources().getString(subjectNameRes);
    }

    public int getSubjectIconRes() {
        return subjectIconRes;
    }

    public int getSubjectBgRes() {
        return subjectBgRes;
    }

    /**
     * UNKNOWN is both the fallback and the match for -1.
     */
    public static SubjectEnum ofSubject(int subjectId) {
        for (SubjectEnum r : SubjectEnum.values()) {
            if (r.getSubjectId() == subjectId) {
                return r;
            }
        }
        return UNKNOWN;
    }

    /**
     * 通过科目名称获取科目id
     */
    public static int getSubjectByName(String subjectName) {
        // Returns 0 for ALL's name and -1 both on a miss and for UNKNOWN's name; a null name never
        // matches.
        for (SubjectEnum ge : SubjectEnum.values()) {
            if (ge.getSubjectName().equals(subjectName)) {
                return ge.getSubjectId();
            }
        }
        return -1;
    }
}

package com.obbelix.student_lib.config;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.AppResources;

/**
 * The ids skip 18 and 19, so ofSubject returns UNKNOWN for them.
 */
public enum SubjectEnum {
    ALL(0, AppResources.string.subject_all, -1,AppResources.drawable.card_all_consume),
    CHINESE(1, AppResources.string.subject_chinese, AppResources.drawable.course_subject_chinese,AppResources.drawable.card_chinese),
    MATH(2, AppResources.string.subject_math, AppResources.drawable.course_subject_math,AppResources.drawable.card_math),
    ENGLISH(3, AppResources.string.subject_english, AppResources.drawable.course_subject_english,AppResources.drawable.card_english),
    PHYSICAL(4, AppResources.string.subject_physics, AppResources.drawable.course_subject_physical,AppResources.drawable.card_physical),
    CHEMICAL(5, AppResources.string.subject_chemical, AppResources.drawable.course_subject_chemical,AppResources.drawable.card_chemistry),
    HISTORY(6, AppResources.string.subject_history, AppResources.drawable.course_subject_history,AppResources.drawable.card_history),
    GEOGRAPHY(7, AppResources.string.subject_geography, AppResources.drawable.course_subject_geography,AppResources.drawable.card_geography),
    BIOLOGY(8, AppResources.string.subject_biology, AppResources.drawable.course_subject_biology,AppResources.drawable.card_biology),
    POLITICS(9, AppResources.string.subject_politics, AppResources.drawable.course_subject_politicsl,AppResources.drawable.card_political),
    WENZONG(10, AppResources.string.subject_wenzong, AppResources.drawable.course_subject_wenzong,AppResources.drawable.card_wenzong),
    LIZONG(11, AppResources.string.subject_lizong, AppResources.drawable.course_subject_lizong,AppResources.drawable.card_lizong),
    SCIENCE(12, AppResources.string.subject_science, AppResources.drawable.course_subject_science,-1),
    HISTORY_SOCIETY(13, AppResources.string.subject_history_society, -1,-1),
    MORAL(14, AppResources.string.subject_moral, -1,-1),
    ULTRA_MATH(15, AppResources.string.subject_ultra_math, AppResources.drawable.course_subject_ultra_math,-1),
    TECH(16, AppResources.string.subject_tech, -1,-1),
    ANCIENT_CHINESE(17, AppResources.string.subject_ancient_chinese, -1,-1),
    ZONGHE(20, AppResources.string.subject_zonghe, -1,-1),
    UNKNOWN(-1, AppResources.string.unknown, -1,AppResources.drawable.card_unknown),;


    SubjectEnum(int subjectId, int subjectNameRes, int subjectIconRes,int bgRes) {
        this.subjectId = subjectId;
        this.subjectNameRes = subjectNameRes;
        this.subjectIconRes = subjectIconRes;

        // A -1 icon is replaced with the math icon, so getSubjectIconRes never returns -1.
        if(subjectIconRes == -1){
            this.subjectIconRes = AppResources.drawable.course_subject_math;
        }
        this.subjectBgRes = bgRes;
        // A -1 background is replaced with card_wenzong, so getSubjectBgRes never returns -1.
        if(bgRes == -1){
            this.subjectBgRes=AppResources.drawable.card_wenzong;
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
     * The name is resolved from resources on every call, so it follows the current locale.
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
     * The first match in declaration order wins. Any unknown id, including -1, yields UNKNOWN.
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
        // The comparison is against localized names, and a null name matches nothing. Both the
        // UNKNOWN name and no match return -1.
        for (SubjectEnum ge : SubjectEnum.values()) {
            if (ge.getSubjectName().equals(subjectName)) {
                return ge.getSubjectId();
            }
        }
        return -1;
    }
}

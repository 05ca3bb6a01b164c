package com.obbelix.student_lib;

/**
 * The library's resources under the names its code uses: the typed holders (IdRes, LayoutRes...)
 * and the R-style ones (id, layout...) both point at {@link R}.
 */
public final class AppResources {
    public static final class AnimRes {
        public static final int shake = R.anim.shake;
    }
    public static final class BackgroundResources {
        public static final int bg_course_todo_biology = R.drawable.bg_course_todo_biology;
        public static final int bg_course_todo_chemical = R.drawable.bg_course_todo_chemical;
        public static final int bg_course_todo_english = R.drawable.bg_course_todo_english;
        public static final int bg_course_todo_math = R.drawable.bg_course_todo_math;
        public static final int bg_course_todo_physical = R.drawable.bg_course_todo_physical;
    }
    public static final class ColorRes {
        public static final int colorDivider = R.color.colorDivider;
        public static final int colorTextHint = R.color.colorTextHint;
        public static final int colorTheme = R.color.colorTheme;
    }
    public static final class IconResources {
        public static final int comm_rating_star = R.drawable.comm_rating_star;
        public static final int icon_biology = R.drawable.icon_biology;
        public static final int icon_chemical = R.drawable.icon_chemical;
        public static final int icon_english = R.drawable.icon_english;
        public static final int icon_math = R.drawable.icon_math;
        public static final int icon_physical = R.drawable.icon_physical;
    }
    public static final class IdRes {
        public static final int btn_retry = R.id.btn_retry;
        public static final int comm_dialog_left_btn = R.id.comm_dialog_left_btn;
        public static final int comm_dialog_message = R.id.comm_dialog_message;
        public static final int comm_dialog_right_btn = R.id.comm_dialog_right_btn;
        public static final int comm_dialog_title = R.id.comm_dialog_title;
        public static final int comm_divider_view = R.id.comm_divider_view;
        public static final int comm_tip_msg_tv = R.id.comm_tip_msg_tv;
        public static final int ctb_back = R.id.ctb_back;
        public static final int ctb_custom = R.id.ctb_custom;
        public static final int ctb_menu = R.id.ctb_menu;
        public static final int ctb_title = R.id.ctb_title;
        public static final int ctb_titlebar = R.id.ctb_titlebar;
        public static final int fl_content = R.id.fl_content;
        public static final int iv_pb = R.id.iv_pb;
        public static final int ll_data_error = R.id.ll_data_error;
        public static final int srl_data_empty = R.id.srl_data_empty;
        public static final int tv_tip = R.id.tv_tip;
    }
    public static final class LayoutRes {
        public static final int activity_base_titlebar = R.layout.activity_base_titlebar;
        public static final int comm_tip_message_layout = R.layout.comm_tip_message_layout;
        public static final int comm_view_dialog_alert = R.layout.comm_view_dialog_alert;
        public static final int layout_loading = R.layout.layout_loading;
        public static final int view_comm_title_bar = R.layout.view_comm_title_bar;
        public static final int view_data_container = R.layout.view_data_container;
    }
    public static final class StringResources {
        public static final int course_type_0 = R.string.course_type_0;
        public static final int course_type_1 = R.string.course_type_1;
        public static final int course_type_2 = R.string.course_type_2;
        public static final int course_type_3 = R.string.course_type_3;
        public static final int grade_01 = R.string.grade_01;
        public static final int grade_02 = R.string.grade_02;
        public static final int grade_03 = R.string.grade_03;
        public static final int grade_04 = R.string.grade_04;
        public static final int grade_05 = R.string.grade_05;
        public static final int grade_06 = R.string.grade_06;
        public static final int subject_0 = R.string.subject_0;
        public static final int subject_1 = R.string.subject_1;
        public static final int subject_10 = R.string.subject_10;
        public static final int subject_11 = R.string.subject_11;
        public static final int subject_2 = R.string.subject_2;
        public static final int subject_20 = R.string.subject_20;
        public static final int subject_3 = R.string.subject_3;
        public static final int subject_4 = R.string.subject_4;
        public static final int subject_5 = R.string.subject_5;
        public static final int subject_6 = R.string.subject_6;
        public static final int subject_7 = R.string.subject_7;
        public static final int subject_8 = R.string.subject_8;
        public static final int subject_9 = R.string.subject_9;
        public static final int teacher_level_0 = R.string.teacher_level_0;
        public static final int teacher_level_1 = R.string.teacher_level_1;
        public static final int teacher_level_2 = R.string.teacher_level_2;
        public static final int teacher_level_3 = R.string.teacher_level_3;
        public static final int teacher_level_4 = R.string.teacher_level_4;
        public static final int teacher_level_5 = R.string.teacher_level_5;
        public static final int unknown = R.string.unknown;
    }
}

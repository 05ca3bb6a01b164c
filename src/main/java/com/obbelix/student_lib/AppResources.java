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
        public static final int colorShape = R.color.colorShape;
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
        public static final int tv_dialog_apk_size = R.id.tv_dialog_apk_size;
        public static final int tv_dialog_menu = R.id.tv_dialog_menu;
        public static final int tv_dialog_title = R.id.tv_dialog_title;
        public static final int tv_never_tip = R.id.tv_never_tip;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_update = R.id.tv_update;
        public static final int tv_update_summary = R.id.tv_update_summary;
    }
    public static final class LayoutRes {
        public static final int activity_base_titlebar = R.layout.activity_base_titlebar;
        public static final int activity_permission = R.layout.activity_permission;
        public static final int comm_tip_message_layout = R.layout.comm_tip_message_layout;
        public static final int comm_update_dialog = R.layout.comm_update_dialog;
        public static final int comm_view_dialog_alert = R.layout.comm_view_dialog_alert;
        public static final int layout_loading = R.layout.layout_loading;
        public static final int view_comm_title_bar = R.layout.view_comm_title_bar;
        public static final int view_data_container = R.layout.view_data_container;
    }
    public static final class StringRes {
        public static final int help = R.string.help;
        public static final int quit = R.string.quit;
        public static final int settings = R.string.settings;
        public static final int string_help_text = R.string.string_help_text;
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
    public static final class color {
        public static final int color_btn_theme_selector = R.color.color_btn_theme_selector;
        public static final int color_btn_white_selector = R.color.color_btn_white_selector;
    }
    public static final class drawable {
        public static final int bg_btn_primary_secondary_selector = R.drawable.bg_btn_primary_secondary_selector;
        public static final int bg_btn_secondary_selector = R.drawable.bg_btn_secondary_selector;
        public static final int card_all_consume = R.drawable.card_all_consume;
        public static final int card_biology = R.drawable.card_biology;
        public static final int card_chemistry = R.drawable.card_chemistry;
        public static final int card_chinese = R.drawable.card_chinese;
        public static final int card_english = R.drawable.card_english;
        public static final int card_geography = R.drawable.card_geography;
        public static final int card_history = R.drawable.card_history;
        public static final int card_lizong = R.drawable.card_lizong;
        public static final int card_math = R.drawable.card_math;
        public static final int card_physical = R.drawable.card_physical;
        public static final int card_political = R.drawable.card_political;
        public static final int card_unknown = R.drawable.card_unknown;
        public static final int card_wenzong = R.drawable.card_wenzong;
        public static final int course_subject_biology = R.drawable.course_subject_biology;
        public static final int course_subject_chemical = R.drawable.course_subject_chemical;
        public static final int course_subject_chinese = R.drawable.course_subject_chinese;
        public static final int course_subject_english = R.drawable.course_subject_english;
        public static final int course_subject_geography = R.drawable.course_subject_geography;
        public static final int course_subject_history = R.drawable.course_subject_history;
        public static final int course_subject_lizong = R.drawable.course_subject_lizong;
        public static final int course_subject_math = R.drawable.course_subject_math;
        public static final int course_subject_physical = R.drawable.course_subject_physical;
        public static final int course_subject_politicsl = R.drawable.course_subject_politicsl;
        public static final int course_subject_science = R.drawable.course_subject_science;
        public static final int course_subject_ultra_math = R.drawable.course_subject_ultra_math;
        public static final int course_subject_wenzong = R.drawable.course_subject_wenzong;
    }
    public static final class id {
        public static final int fl_content = R.id.fl_content;
        public static final int rl_root = R.id.rl_root;
        public static final int tv_filter = R.id.tv_filter;
        public static final int tv_label = R.id.tv_label;
    }
    public static final class layout {
        public static final int view_filter_button = R.layout.view_filter_button;
        public static final int view_history_button = R.layout.view_history_button;
    }
    public static final class string {
        public static final int grade_01 = R.string.grade_01;
        public static final int grade_02 = R.string.grade_02;
        public static final int grade_03 = R.string.grade_03;
        public static final int grade_04 = R.string.grade_04;
        public static final int grade_05 = R.string.grade_05;
        public static final int grade_06 = R.string.grade_06;
        public static final int grade_07 = R.string.grade_07;
        public static final int grade_08 = R.string.grade_08;
        public static final int grade_09 = R.string.grade_09;
        public static final int grade_10 = R.string.grade_10;
        public static final int grade_11 = R.string.grade_11;
        public static final int grade_12 = R.string.grade_12;
        public static final int subject_all = R.string.subject_all;
        public static final int subject_ancient_chinese = R.string.subject_ancient_chinese;
        public static final int subject_biology = R.string.subject_biology;
        public static final int subject_chemical = R.string.subject_chemical;
        public static final int subject_chinese = R.string.subject_chinese;
        public static final int subject_english = R.string.subject_english;
        public static final int subject_geography = R.string.subject_geography;
        public static final int subject_history = R.string.subject_history;
        public static final int subject_history_society = R.string.subject_history_society;
        public static final int subject_lizong = R.string.subject_lizong;
        public static final int subject_math = R.string.subject_math;
        public static final int subject_moral = R.string.subject_moral;
        public static final int subject_physics = R.string.subject_physics;
        public static final int subject_politics = R.string.subject_politics;
        public static final int subject_science = R.string.subject_science;
        public static final int subject_tech = R.string.subject_tech;
        public static final int subject_ultra_math = R.string.subject_ultra_math;
        public static final int subject_wenzong = R.string.subject_wenzong;
        public static final int subject_zonghe = R.string.subject_zonghe;
        public static final int time_00 = R.string.time_00;
        public static final int time_01 = R.string.time_01;
        public static final int time_02 = R.string.time_02;
        public static final int time_03 = R.string.time_03;
        public static final int time_04 = R.string.time_04;
        public static final int time_05 = R.string.time_05;
        public static final int unknown = R.string.unknown;
    }
    public static final class styleable {
        public static final int[] CourseHistoryButton = R.styleable.CourseHistoryButton;
        public static final int CourseHistoryButton_background = R.styleable.CourseHistoryButton_background;
        public static final int CourseHistoryButton_leftDrawableDisable = R.styleable.CourseHistoryButton_leftDrawableDisable;
        public static final int CourseHistoryButton_leftDrawableNormal = R.styleable.CourseHistoryButton_leftDrawableNormal;
        public static final int CourseHistoryButton_text = R.styleable.CourseHistoryButton_text;
        public static final int CourseHistoryButton_textColor = R.styleable.CourseHistoryButton_textColor;
    }
}

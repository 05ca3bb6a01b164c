/*
 * Builds one analytics record that can be serialized. Callers pass an event-name constant to the
 * constructor, which stamps the server time and prefixes the name. Optional string arguments are
 * then attached with addEventArgs, using the parameter-key constants below. toString turns the
 * whole object into JSON through JsonUtils. The constants fall into event-name suffixes, argument
 * keys, and a few argument values for those keys.
 */
package com.obbelix.student_lib.log;

import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.comm_lib.util.TimeUtils;

import java.io.Serializable;
import java.util.HashMap;

public class UserEvent implements Serializable {

    /**
     * Event-name suffixes; the constructor adds the common prefix to each of them.
     */
    public static final String COMMONQUESTION_CLICK = "commonquestion_click";
    public static final String ALLOWNOWIFIUSE_CLICK = "allownowifiuse_click";

    public static final String REGISTER_CLICK = "register_click";
    public static final String REGISTER_SUCCESS = "register_success";
    public static final String REGISTER_FAILURE = "register_failure";

    public static final String LOGIN_CLICK = "login_click";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAIL = "login_fail";

    public static final String FORGETPASSWORD_CLICK = "forgetpassword_click";
    public static final String CHANGEPASSWORD_CLICK = "changepassword_click";
    public static final String CHANGEPASSWORD_OK_PV = "changepassword_ok_pv";

    public static final String PUSHNOTICE_CLICK = "pushnotice_click";
    public static final String SETUP_CLICK = "setup_click";
    public static final String CLEANCACHE_CLICK = "cleancache_click";
    public static final String CLEANCACHE_CONFIRM_CLICK = "cleancache_confirm_click";
    public static final String CLEANCACHE_CANCEL_CLICK = "cleancache_cancel_click";

    /*课前提问图片一键上传事件*/
    public static final String QA_IPADUPLOAD_CLICK = "qa_ipadupload_click";
    public static final String QA_IPADUPLOAD_CONFIRM_CLICK = "qa_ipadupload_confirm_click";
    /*连接蓝牙笔事件*/
    public static final String SMARTPEN_CONNECT_RETRY_CLICK = "smartpen_connect_retry_click";
    public static final String SMARTPEN_CONNECT_CLOSE_CLICK = "smartpen_connect_close_click";
    public static final String SMARTPEN_CONNECT_FINISH_CLICK = "smartpen_connect_finish_click";

    public static final String HISTORY_CLICK = "history_click";
    public static final String HISTORY_SHOW_ALL = "history_show_all";
    public static final String HISTORY_COURSEWARE_CLICK = "history_courseware_click";
    public static final String HISTORY_COURSEWARE_RETURN = "history_courseware_return";
    public static final String HISTORY_COURSEWARE_FAIL = "history_courseware_fail";

    public static final String EXAMINEBEFORECLASS_PV = "examinebeforeclass_pv";

    public static final String COURSE_START = "course_start";
    public static final String COURSE_SUCCESS = "course_success";
    public static final String COURSE_EXCEPTION = "course_exception";

    public static final String NETWORK_EXCEPTION = "network_exception";
    public static final String CLASSROOM_EXIT_CLICK = "classroom_exit_click";
    public static final String CLASSROOM_EXIT_CONFIRM = "classroom_exit_confirm";
    public static final String CLASSROOM_EXIT_CANCEL = "classroom_exit_cancel";

    public static final String EVAL_PV = "eval_pv";
    public static final String EVAL_SUBMIT = "eval_submit";
    public static final String EVAL_SUCCESS = "eval_success";
    public static final String EVAL_CLOSE = "eval_close";
    public static final String BOOT = "boot";

    /**
     * Argument keys for addEventArgs; an event's args map holds one value per key.
     */
    public static final String COMMON_PARAM_COURSE_ID = "course_id";
    public static final String COURSE_START_PARAM_BLE = "ble_status";
    public static final String COURSE_EXCEPTION_PARAM_REASON = "reason";
    public static final String NETWORK_EXCEPTION_PARAM_URL = "url";
    public static final String NETWORK_EXCEPTION_PARAM_ERRCODE = "err_code";

    public static final String HISTORY_VIDEO_PLAY = "history_video_play";
    public static final String HISTORY_VIDEO_EXIT = "history_video_exit";
    public static final String HISTORY_FAIL = "history_fail";

    public static final String HISTORY_VIDEO_PARAM_SOURCE = "source";
    public static final String HISTORY_VIDEO_PARAM_TOTAL_TIME = "player_total_time";
    public static final String HISTORY_VIDEO_PARAM_DURATION = "play_duration";

    /**
     * Values meant for the HISTORY_VIDEO_PARAM_SOURCE key.
     */
    public static final String HISTORY_VIDEO_SOURCE_REVIEW = "review";
    public static final String HISTORY_VIDEO_SOURCE_THUMBNAIL = "thumbnail";
    public static final String HISTORY_VIDEO_SOURCE_SHOW_ALL = "show_all";

    /**
     * EVAL_PARAM_SOURCE is the same "source" text as HISTORY_VIDEO_PARAM_SOURCE, so either
     * constant writes the same map entry.
     */
    public static final String EVAL_PARAM_SOURCE = "source";
    public static final String EVAL_PARAM_ANALYSIS = "analysis";
    public static final String EVAL_PARAM_FORMAL_FIRST_THREE = "formal_first_three";
    public static final String EVAL_PARAM_FORMAL_FOLLOW = "formal_follow";
    public static final String EVAL_PARAM_TRIAL = "trail";
    /**
     * Public fields hold the record's whole content, and toString hands the object to JsonUtils as
     * it is; line_type is always set to "record" by the constructor.
     */
    public String line_type;
    /**
     * Never assigned in this class, so it stays 0 unless a caller sets it.
     */
    public long sequence_number;
    public long event_mts;
    public String event_name;
    /**
     * Stays null until the first addEventArgs, so an event without arguments carries a null map.
     */
    public HashMap<String, String> event_args;

    /**
     * For example, new UserEvent(LOGIN_CLICK) gives event_name
     * "app.fudao.androidpad.stu.login_click". The timestamp is the server time at construction,
     * not when the event is sent.
     */
    public UserEvent(String name) {
        line_type = "record";
        event_mts = TimeUtils.getServerTimeMillis();
        event_name = "app.fudao.androidpad.stu." + name;
    }

    /**
     * Creates the map on first use; adding a key that already exists replaces its earlier value.
     */
    public void addEventArgs(String key, String string) {
        if (event_args == null) event_args = new HashMap<String, String>();

        event_args.put(key, string);
    }

    /**
     * Does nothing when no argument has ever been added.
     */
    public void removeEventArgs(String key) {
        if (event_args != null)
            event_args.remove(key);
    }

    @Override
    public String toString() {
        // Any exception from serialization is swallowed, so an empty string is the only sign that
        // it failed.
        String str = "";
        try {
            str = JsonUtils.toJson(this);
        } catch (Exception e) {
        }

        return str;
    }


}

/*
 * Maps time codes -1 and 1 to 5 to description strings read from resources through AppContext on
 * each call.
 */
package com.obbelix.student_lib.config;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.R;

public enum TimeEnum {
    UNKNOWN(-1, R.string.time_00),
    TIME1(1, R.string.time_01),
    CHUER(2, R.string.time_02),
    CHUSAN(3, R.string.time_03),
    GAOYI(4, R.string.time_04),
    GAOER(5, R.string.time_05);

    private int timeId;
    private int descRes;

    TimeEnum(int timeId, int descRes) {
        this.timeId = timeId;
        this.descRes = descRes;
    }

    public int getTimeId() {
        return timeId;
    }

    public String getTimeDesc() {
        return AppContext.getContext().getResources().getString(descRes);
    }

    /**
     * 获取课表时间维度对应枚举
     */
    public static TimeEnum findValue(int timeId) {
        for (TimeEnum r : TimeEnum.values()) {
            if (r.getTimeId() == timeId) {
                return r;
            }
        }

        // Any id outside -1 and 1–5, such as 0 or 6, falls back to UNKNOWN, whose own id is -1.
        return UNKNOWN;
    }
}

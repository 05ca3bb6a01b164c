/*
 * Sends start-of-class and end-of-class log records for the student device to the log endpoint.
 * Both methods build the same form parameters, differing only in code 10 or 11 and in the info
 * text. The request goes out through HttpClient with callbacks that ignore every outcome, so a
 * failed report is dropped without notice and the caller gets no result.
 */
package com.obbelix.courseplay.model;

import android.content.Context;

import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程日志上传
 */

public class CourseLogReporter {

    public static void reportStart(Context context, String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("code", "10");//code：10（学生端：上课）、11（学生端：下课）
        params.put("device_type", "3");//device_type：3（学生端）
        // The info text joins the device fingerprint and the app version name, so a server log
        // line can be traced to one device and build.
        params.put("info", String.format("学生 %s %s 开始上课", DeviceInfo.getDeviceFingerprint(context), DeviceInfo.getVersionName(context)));

        // Runs asynchronously; the handle returned by execute is not kept, so this request cannot
        // be cancelled from here.
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("log"), params,
                new ResponseCallback<BBObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(BBObject response) {
                    }

                    @Override
                    public void onException(String err) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }));
    }

    /**
     * Mirror of reportStart with code 11; a null courseId goes into the map as is, since HashMap
     * accepts null values.
     */
    public static void reportEnd(Context context, String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("code", "11");//code：10（学生端：上课）、11（学生端：下课）
        params.put("device_type", "3");//device_type：3（学生端）
        params.put("info", String.format("学生 %s %s 课程结束", DeviceInfo.getDeviceFingerprint(context), DeviceInfo.getVersionName(context)));

        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("log"), params,
                new ResponseCallback<BBObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(BBObject response) {
                    }

                    @Override
                    public void onException(String err) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }));
    }
}

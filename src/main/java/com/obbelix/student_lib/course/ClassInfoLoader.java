/*
 * Requests class information from the "classInfo" endpoint and hands the course id to the listener
 * given at construction, but only for a successful response whose course status is 1. HttpClient
 * runs the request, and its callback passes the parsed ClassBean to handleClassInfo, which does
 * all the filtering.
 */
package com.obbelix.student_lib.course;

import com.obbelix.student_lib.bean.ClassBean;
import com.obbelix.student_lib.callback.StringCallback;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;

public class ClassInfoLoader {

    private StringCallback listener;

    public ClassInfoLoader(StringCallback listener) {
        this.listener = listener;
    }

    public void loadClassInfo() {
        // The null second argument means the request carries no parameters.
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("classInfo"), null, new ResponseCallback<ClassBean>() {
            @Override
            public void onResponse(ClassBean obj) {
                handleClassInfo(obj);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        }));
    }

    /**
     * A null bean, an unsuccessful flag, missing data, any status other than 1, or a null listener
     * all end here silently. The listener gets no error signal.
     */
    private void handleClassInfo(ClassBean classInfoObj) {
        if (classInfoObj != null && classInfoObj.isSuccess() && classInfoObj.getData() != null) {
            if (classInfoObj.getData().getCourseStatus() == 1 && listener != null) {
                listener.onResult(classInfoObj.getData().getCourseId());
            }
        }
    }

}

/*
 * Turns NoHttp's OnResponseListener calls into onStart, onResponse, onException and onFinish
 * without the what id. It also finds by reflection the class the response is parsed into. setUrl
 * only feeds the default onException log line.
 */
package com.obbelix.student_lib.web.core;

import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.web.log.Logger;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of a JsonRequest, called on the main thread: onStart, then onResponse or onException,
 * then onFinish. The response is parsed into T, read from the subclass's type argument
 * (new ResponseCallback&lt;LoginBean&gt;() {...}); without one it is a plain BBObject.
 */
public abstract class ResponseCallback<T extends BBObject> implements OnResponseListener<T> {
    private String url;

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onResponse(T response);

    public void onException(String exception) {
        // Until setUrl is called, the url prints as null.
        Logger.d(url + " exception: " + exception);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Class getResponseClass() {
        // Walks from the runtime class up to ResponseCallback and returns the first type argument
        // that is a plain class, so an anonymous subclass of TypedCallback<LoginBean> also yields
        // LoginBean. A type variable or a parameterized argument is passed over, and the walk
        // moves on to the next superclass.
        for (Class<?> c = getClass(); c != ResponseCallback.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class) argument;
                }
            }
        }
        return BBObject.class;
    }

    @Override
    public void onStart(int what) {
        onStart();
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // response.get() is the parsed T, handed on as is.
        onResponse(response.get());
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        onException(String.valueOf(response.getException()));
    }

    @Override
    public void onFinish(int what) {
        onFinish();
    }
}

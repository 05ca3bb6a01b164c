/*
 * Supplies empty lifecycle methods so that a subclass needs only its type argument, which
 * getResponseClass reads; onException still logs through ResponseCallback.
 */
package com.obbelix.student_lib.web.core;

import com.obbelix.student_lib.bean.BBObject;

/**
 * A ResponseCallback that only names the response class, for requests run with
 * NoHttp.startRequestSync, whose result is read from the Response.
 */
public abstract class TypedCallback<T extends BBObject> extends ResponseCallback<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(T response) {
    }
}

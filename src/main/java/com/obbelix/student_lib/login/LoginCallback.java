/*
 * Receives the outcome of a login as success or failure.
 */
package com.obbelix.student_lib.login;

/**
 * 登录回调接口
 */
public interface LoginCallback {

    void onLoginSuccess();

    void onLoginFailure();
}

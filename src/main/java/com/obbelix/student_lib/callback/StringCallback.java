/*
 * Callback that is handed one string result when an asynchronous operation finishes.
 */
package com.obbelix.student_lib.callback;

public interface StringCallback {
    void onResult(String resut);
}

/*
 * Callbacks for a countdown timer: onTick with milliseconds left, onFinish at the end.
 */
package com.obbelix.login.callback;

public interface CountdownListener {

    void onFinish();

    void onTick(long millisUntilFinished);

}

/*
 * Android CountDownTimer that passes each tick and the final finish on to the CountdownListener
 * given at construction. If the listener is null, both callbacks do nothing.
 */
package com.obbelix.login.widgets;

import android.os.CountDownTimer;

import com.obbelix.login.callback.CountdownListener;

public class CallbackCountDownTimer extends CountDownTimer {

    private CountdownListener listener;

    public CallbackCountDownTimer(long millisInFuture, long countDownInterval, CountdownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (listener!=null){
            listener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener!=null){
            listener.onTick(millisUntilFinished);
        }
    }
}

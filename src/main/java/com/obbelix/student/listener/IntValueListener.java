/*
 * Callback that receives a single new integer value when it changes.
 */
package com.obbelix.student.listener;

public interface IntValueListener {

    void onValueChanged(int newValue);
}

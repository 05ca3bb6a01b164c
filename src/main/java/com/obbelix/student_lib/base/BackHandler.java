/*
 * Callback an activity implements so fragments can hand it back navigation.
 */
package com.obbelix.student_lib.base;

public interface BackHandler {
    void handleBack();
}

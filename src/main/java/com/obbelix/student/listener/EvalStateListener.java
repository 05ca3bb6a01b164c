/*
 * Callback an evaluation form uses to report data changes and validity changes.
 */
package com.obbelix.student.listener;

public interface EvalStateListener {

    void onDataChanged();

    void onValidChanged(boolean valid);

}

/*
 * An evaluation with no form: it ignores its context and labels, never notifies a listener, and
 * buildPayload returns null.
 */
package com.obbelix.student.evaluation;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class EmptyEvaluation extends Evaluation {

    public EmptyEvaluation(Context context) {
    }

    @Override
    public JSONObject buildPayload() {
        return null;
    }

    @Override
    public void setLabels(List<String> labels) {
    }
}

/*
 * Base type for the evaluation forms: subclasses build the server payload, accept labels, and
 * report edits through an optional EvalStateListener. Both notify helpers do nothing until
 * setListener has been given a non-null listener, so events fired before that are dropped.
 */
package com.obbelix.student.evaluation;

import com.obbelix.student.listener.EvalStateListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 各种评价类型通用的基类
 */
public abstract class Evaluation {

    private EvalStateListener listener;

    /**
     * 用于监听数据变化
     */
    public void setListener(EvalStateListener listener) {
        this.listener = listener;
    }

    /**
     * 组建给服务器的数据
     */
    public abstract JSONObject buildPayload();

    /**
     * 用于设置关卡名字
     */
    public abstract void setLabels(List<String> labels);

    /**
     * 通知校验情况
     */
    protected void notifyValidity(boolean valid) {
        if (null != listener) {
            listener.onValidChanged(valid);
        }
    }

    /**
     * 通知数据变化情况
     */
    protected void notifyChanged() {
        if (null != listener) {
            listener.onDataChanged();
        }
    }
}

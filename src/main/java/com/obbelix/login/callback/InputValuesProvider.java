package com.obbelix.login.callback;

/**
 * 回调接口，通过该接口回调编辑框的内容
 */
public interface InputValuesProvider {
    /**
     * 提供编辑框内容的方法
     * @return 编辑框内容
     */
    String[] getValues();
}

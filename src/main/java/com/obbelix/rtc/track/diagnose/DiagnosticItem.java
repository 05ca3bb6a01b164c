/*
 * Holds the result of one ping run for an address and renders it as a JSON object string. Every
 * numeric field starts at -1, so a -1 in the output means that value was never filled in.
 */
package com.obbelix.rtc.track.diagnose;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个网络诊断结果项
 */
public class DiagnosticItem {

    /**
     * 接收方地址
     */
    public String address;
    /**
     * 包数量
     */
    public int count = -1;
    /**
     * 超时包数量
     */
    public int timeoutCount = -1;
    /**
     * 最小延迟时间
     */
    public int minTime = -1;
    /**
     * 最大延迟时间
     */
    public int maxTime = -1;
    /**
     * 平均延迟时间
     */
    public int averageTime = -1;
    /**
     * 扩展信息 记录了完整的pingLog
     */
    protected String extMessage;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", address);
            jsonObject.put("count", count);
            jsonObject.put("minTime", minTime);
            jsonObject.put("maxTime", maxTime);
            jsonObject.put("averageTime", averageTime);
            jsonObject.put("timeoutCount", timeoutCount);

            // extMessage is left out of the JSON when null; PingDiagnose sets it to the Base64
            // ping log or to a no-network note.
            if (extMessage != null) {
                jsonObject.put("extMessage", extMessage);
            }
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }
}

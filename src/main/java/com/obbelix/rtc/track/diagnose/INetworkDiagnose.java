package com.obbelix.rtc.track.diagnose;

/**
 * 网络诊断接口
 */
public interface INetworkDiagnose {

    /**
     * 执行网络拨测
     * 
     * @param address
     *            拨测目标地址
     * @param count
     *            拨测次数
     * @return 诊断结果项
     */
    DiagnosticItem performDiagnose(String address, int count);
}

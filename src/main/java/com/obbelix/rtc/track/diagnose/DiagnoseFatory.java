/*
 * Maps a diagnosis type to an INetworkDiagnose tool; only TYPE_SYSTEM_PING yields one (a new
 * PingDiagnose on each call), and every other type returns null.
 */
package com.obbelix.rtc.track.diagnose;

/**
 * 诊断工具工厂
 */
public class DiagnoseFatory {

    /**
     * ping类型
     */
    public static final int TYPE_SYSTEM_PING = 1;
    /**
     * socket连接
     */
    public static final int TYPE_SOCKET_CONNECTION = 2;

    public static INetworkDiagnose getDiagnoseTool(int type) {
        INetworkDiagnose diagnose = null;
        switch (type) {
        case TYPE_SYSTEM_PING:
            diagnose = new PingDiagnose();
            break;

        default:
            break;
        }
        return diagnose;
    }
}

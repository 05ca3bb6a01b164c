/*
 * Holds audio and video server addresses, their ports and a token. The fields use snake_case
 * names, so the getters and setters, such as getAudio_server_ip, give property names that match
 * snake_case JSON keys without any annotations. The ports read as 0 and the strings as null when
 * the source has no matching key.
 */
package com.obbelix.student_lib.bean;

public class RtcServerInfoBean {

    private String audio_server_ip;
    private int audio_server_port;
    /**
     * The token has no annotation and maps from a key named exactly "token".
     */
    private String token;
    private String video_server_ip;
    private int video_server_port;

    public String getAudio_server_ip() {
        return audio_server_ip;
    }

    public int getAudio_server_port() {
        return audio_server_port;
    }

    public String getToken() {
        return token;
    }

    public String getVideo_server_ip() {
        return video_server_ip;
    }

    public int getVideo_server_port() {
        return video_server_port;
    }

    public void setAudio_server_ip(String audio_server_ip) {
        this.audio_server_ip = audio_server_ip;
    }

    public void setAudio_server_port(int audio_server_port) {
        this.audio_server_port = audio_server_port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideo_server_ip(String video_server_ip) {
        this.video_server_ip = video_server_ip;
    }

    public void setVideo_server_port(int video_server_port) {
        this.video_server_port = video_server_port;
    }
}

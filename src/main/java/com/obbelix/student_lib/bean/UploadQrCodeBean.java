/*
 * Wraps the uploadQrCode reply: fastjson fills one url string from the key url. data is null when
 * the reply lacks it, and url is null when its key is missing.
 */
package com.obbelix.student_lib.bean;

/**
 * Answer of uploadQrCode: the URL of the QR code image a phone scans to send a question.
 */
public class UploadQrCodeBean extends BBObject {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

/*
 * Sends a room id to the QR code upload endpoint and hands the returned address to the caller's
 * callback. The call is asynchronous. The callback runs only when the response carries data, and
 * an error or a response without data produces no call at all, so a caller waiting for it gets
 * nothing back.
 */
package com.obbelix.courseplay.model;

import com.obbelix.student_lib.bean.UploadQrCodeBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传二维码
 */

public class QrCodeUploader {


    private static final String TAG = QrCodeUploader.class.getSimpleName();

    public interface QrCodeCallback {
        void onQrCodeUrl(String url);
    }

    /**
     * roomId is sent as its decimal string, and callback is invoked without a null check once a
     * response with data arrives.
     */
    public static void uploadQrCode(int roomId,final QrCodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        ResponseCallback<UploadQrCodeBean> responseCallback = new ResponseCallback<UploadQrCodeBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResponse(UploadQrCodeBean response) {
                handleQrCodeBean(response);
            }

            @Override
            public void onException(String err) {

            }

            public void handleQrCodeBean(UploadQrCodeBean bean) {
                UploadQrCodeBean.DataBean data = bean.getData();
                if (data != null) {
                    // The url is passed on unchecked, so the callback may receive null or an empty
                    // string.
                    callback.onQrCodeUrl(data.getUrl());
                }
            }
        };
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl
                ("uploadQrCode"), params,responseCallback));

    }
}

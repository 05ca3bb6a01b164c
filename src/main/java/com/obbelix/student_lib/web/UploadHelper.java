/*
 * Sends data and log files to upload URLs in two ways. uploadEncrypted XORs two byte arrays with a
 * key byte taken from the clock and posts them, with the key character, as a multipart form over a
 * plain HttpURLConnection, reporting through a ResponseCallback. uploadCachedFile and uploadBytes
 * build a multipart JsonRequest with a file part, user fields and the parameters from
 * addCommonParams, run it synchronously through NoHttp, and return whether the parsed BBObject
 * reports success. All three block the calling thread until the server answers or times out.
 */
package com.obbelix.student_lib.web;

import android.os.Build;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.dao.EventDescription;
import com.obbelix.student_lib.log.http.ByteArrayBody;
import com.obbelix.student_lib.log.http.MultipartEntity;
import com.obbelix.student_lib.log.http.NameValuePair;
import com.obbelix.student_lib.log.http.StringBody;
import com.obbelix.student_lib.lookup.Constants;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.core.TypedCallback;
import com.yolanda.nohttp.ByteArrayBinary;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.RestRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class UploadHelper {
    private static final String TAG = UploadHelper.class.getSimpleName();

    public static void uploadEncrypted(String url, byte[] data1, byte[] data3, ResponseCallback callback) {
        int random = randomKeyChar();
        // Setting bit 0x80 on the chosen character gives the XOR key, e.g. 'a' (0x61) gives 0xE1;
        // data2 carries the character without that bit.
        int key = random | 0x80;
        // The arrays are changed in place, so the caller's buffers hold the XORed bytes
        // afterwards.
        for (int i = 0; i < data1.length; i++) {
            data1[i] ^= key;
        }
        for (int i = 0; i < data3.length; i++) {
            data3[i] ^= key;
        }
        JSONObject jsonObject = null;
        int status = -1;
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("data1", new ByteArrayBody(data1, null));
            entity.addPart("data2", new StringBody(String.valueOf((char) random)));
            entity.addPart("data3", new ByteArrayBody(data3, null));

            // Connect and read timeouts are 10 seconds each, and the request runs on the calling
            // thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            NameValuePair contentType = entity.getContentType();
            if (contentType != null) {
                connection.setRequestProperty(contentType.getName(), contentType.getValue());
            }

            NameValuePair contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                connection.setRequestProperty(contentEncoding.getName(), contentEncoding.getValue());
            }

            // Content-Length is taken from the entity's total length before the body is written.
            connection.setRequestProperty("Content-Length", String.valueOf(entity.getTotalLength()));
            OutputStream outputStream = connection.getOutputStream();
            entity.writeTo(outputStream);

            // The body is read only for HTTP 200; any other code, or any exception (which is
            // dropped), leaves status at -1.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                String jsonString = readStream(inputStream);
                jsonObject = new JSONObject(jsonString);
                status = jsonObject.optInt("statusCode", -1);
            }
        } catch (Throwable e) {

        }
        // Success needs HTTP 200 and a statusCode of 200 in the JSON. For example, HTTP 200 with
        // statusCode 500 calls onDataFailed with the parsed object, while a network error calls it
        // with null, because this direct call skips ResponseCallback's null check.
        if (status == 200) {
            callback.onDataSuccess(jsonObject);
        } else {
            callback.onDataFailed(jsonObject);
        }
    }

    private static String readStream(InputStream is) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
        byte[] buff = new byte[1024];
        int read = 0;
        // Reads until read returns 0 or less; the bytes are decoded with the platform default
        // charset.
        while ((read = is.read(buff)) > 0) {
            bout.write(buff, 0, read);
        }
        byte[] data = bout.toByteArray();
        bout.close();
        return new String(data);
    }

    private static int randomKeyChar() {
        String key = "0123456789" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        long currentTime = System.currentTimeMillis();
        // The index is the millisecond time modulo 62, so a remainder of 10 picks 'a' and 36 picks
        // 'A'.
        currentTime = currentTime % key.length();
        return key.charAt((int) currentTime);

    }

    public static boolean uploadCachedFile(String url, EventDescription description) {
        boolean result;
        BBObject bbObject = null;
        try {
            // The description's note is the file path, host is the uid and remark is the user
            // name.
            File file = new File(description.getNote());
            // The callback only supplies the BBObject response class that
            // JsonRequest.parseResponse maps the reply onto.
            RestRequest<Object> request = new JsonRequest(url, null, new TypedCallback<BBObject>() {
            });
            // createTime is the file's modification time in seconds; a missing file gives 0.
            request.add("createTime", file.lastModified() / 1000);
            request.add("file", new FileBinary(file));
            request.add("uid", description.getHost());
            request.add("userName", description.getRemark());
            addCommonParams(request);
            bbObject = (BBObject) NoHttp.startRequestSync(request).get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception leaves bbObject null, so the method returns false instead of throwing.
        result = bbObject != null && bbObject.isSuccess();

        return result;
    }

    public static boolean uploadBytes(String url, byte[] data, String fileName) {
        // Unlike uploadCachedFile there is no try block, so request and cast failures propagate to
        // the caller.
        RestRequest<Object> request = new JsonRequest(url, null, new TypedCallback<BBObject>() {
        });
        // The upload time is the current time in seconds, sent as a string.
        request.add("createTime", String.valueOf(new Date().getTime() / 1000));
        request.add("file", new ByteArrayBinary(data, fileName));
        request.add("uid", UserManager.getInstance().getUserId());
        request.add("userName", UserManager.getInstance().getNickName());
        addCommonParams(request);
        BBObject bbObject = (BBObject) NoHttp.startRequestSync(request).get();
        return bbObject != null && bbObject.isSuccess();
    }

    private static void addCommonParams(RestRequest object) {
        // Multipart is switched on so the file or byte part is sent as form data; the other fields
        // are fixed values plus the app version code, the OS release and the device model.
        object.setMultipartFormEnable(true);
        object.add("platform", "0");
        object.add("logType", "0");
        object.add("version", String.valueOf(DeviceInfo.getVersionCode(AppContext.getContext())));
        object.add("key", "student_android");
        object.add("os", Build.VERSION.RELEASE);
        object.add("model", DeviceInfo.getDeviceModel());
        object.add("v1", Constants.Values.version);
        object.add("isSearch", "1");
    }
}

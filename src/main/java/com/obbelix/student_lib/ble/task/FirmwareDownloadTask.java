/*
 * Background task that downloads each given firmware URL into memory and returns the images in URL
 * order. It calls the listener's onPrepare before starting and onDownloadDone when done;
 * subclasses override notifyDownloaded to use the result. Progress is published per chunk as bytes
 * so far, total length and URL index.
 */
package com.obbelix.student_lib.ble.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbelix.student_lib.ble.listener.FirmwareUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FirmwareDownloadTask extends AsyncTask<String, Integer, List<byte[]>> {
    private FirmwareUpdateListener listener;

    public FirmwareDownloadTask(FirmwareUpdateListener listener) {
        this.listener = listener;
    }

    protected void notifyDownloaded(List<byte[]> result) {
        // Calls AsyncTask's own onPostExecute directly, because this class's onPostExecute routes
        // back here.
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onDownloadDone();
        }
    }

    protected List<byte[]> downloadAll(String... url) {
        List<byte[]> result = new ArrayList<>();
        byte[] data;
        // Empty URLs are skipped without shifting indexes, so the index is still the argument
        // position. Example: ("", url) gives a one-element list whose progress reports index 1.
        for (int i = 0; i < url.length; i++) {
            String entry = url[i];
            if (!TextUtils.isEmpty(entry)) {
                data = downloadBytes(i, entry);
                // A failed download fails the whole set: no partial set is handed on.
                if (data == null) {
                    return null;
                }
                result.add(data);
            }
        }
        return result;
    }

    private byte[] downloadBytes(int index, String url) {
        byte[] result = null;
        try {
            URL address = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) address
                    .openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Accept-Encoding",
                    "gzip, deflate");
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int progress = 0;
            // Is -1 when the server sends no length, and then the published total is -1 too.
            int max = httpURLConnection.getContentLength();
            int len;
            byte[] buf = new byte[1024];
            // isCancelled is checked after each read, so cancelling ends the loop at the next
            // chunk.
            while ((len = inputStream.read(buf)) != -1 && !isCancelled()) {
                progress += len;
                bos.write(buf, 0, len);
                publishProgress(new Integer[]{progress, max, index});
            }
            bos.flush();
            bos.close();
            inputStream.close();
            result = bos.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    @Override
    protected List<byte[]> doInBackground(String... params) {
        return downloadAll(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onPrepare();
        }
    }

    @Override
    protected void onPostExecute(List<byte[]> result) {
        notifyDownloaded(result);
    }
}

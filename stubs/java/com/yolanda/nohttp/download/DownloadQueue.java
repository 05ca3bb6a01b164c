// Stand-in for NoHttp 1.1.0's download.DownloadQueue (not served by any registry): downloads on a
// small thread pool into "<name>.nohttp", which is renamed to the file name when complete. With
// isRange a partial file is resumed through a Range header. Listeners are called on the Android main
// thread.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = Collections.newSetFromMap(new ConcurrentHashMap<DownloadRequest, Boolean>());
    private final ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        requests.add(request);
        executor.execute(() -> {
            download(what, request, listener);
            requests.remove(request);
        });
    }

    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests) {
            request.cancelBySign(sign);
        }
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) {
        final File file = new File(request.fileFolder, request.fileName);
        File temp = new File(request.fileFolder, request.fileName + ".nohttp");
        try {
            if (request.isCanceled()) {
                mainHandler.post(() -> listener.onCancel(what));
                return;
            }
            if (file.exists() && !request.isDeleteOld) {
                mainHandler.post(() -> listener.onFinish(what, file.getAbsolutePath()));
                return;
            }
            file.delete();
            file.getParentFile().mkdirs();
            long range = request.isRange && temp.exists() ? temp.length() : 0;
            HttpURLConnection connection = request.connect(range > 0 ? "bytes=" + range + "-" : null);
            int responseCode = connection.getResponseCode();
            if (responseCode >= 400) {
                connection.disconnect();
                throw new IOException("Download of " + request.url() + " failed: HTTP " + responseCode);
            }
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                range = 0;
            }
            final long rangeSize = range;
            long length = connection.getContentLengthLong();
            final long allCount = length < 0 ? 0 : range + length;
            final Headers headers = new Headers(connection.getHeaderFields());
            mainHandler.post(() -> listener.onStart(what, rangeSize > 0, rangeSize, headers, allCount));

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, range > 0);
            try {
                byte[] buffer = new byte[8192];
                long count = range;
                int lastProgress = -1;
                int read;
                while (!request.isCanceled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    count += read;
                    final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    final long fileCount = count;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mainHandler.post(() -> listener.onProgress(what, progress, fileCount));
                    }
                }
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
                connection.disconnect();
            }
            if (request.isCanceled()) {
                mainHandler.post(() -> listener.onCancel(what));
                return;
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp + " to " + file);
            }
            mainHandler.post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } catch (final Exception e) {
            mainHandler.post(() -> listener.onDownloadError(what, e));
        }
    }
}

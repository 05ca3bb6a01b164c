// Stand-in for NoHttp 1.1.0's download.DownloadListener (not served by any registry). DownloadQueue
// calls it on the Android main thread.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent of allCount (0 while the length is unknown), fileCount the bytes so far. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}

/*
 * Adapts NoHttp's DownloadListener to five simpler callbacks and drops the what id, the resume
 * flag and the header details. Every ending (success, error or cancel) calls onFinish last, so
 * per-download cleanup belongs there.
 */
package com.obbelix.student_lib.web.core;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * Download listener called on the main thread: onStart, onProgress, then onSuccess or onFailure,
 * then onFinish (a cancelled download only gets onFinish).
 */
public abstract class DownloadCallback implements DownloadListener {

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onProgress(int percent, long bytes);

    public abstract void onFailure(String error);

    public abstract void onSuccess(String filePath);

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        onStart();
    }

    @Override
    public void onProgress(int what, int progress, long fileCount) {
        onProgress(progress, fileCount);
    }

    @Override
    public void onFinish(int what, String filePath) {
        // NoHttp's onFinish means the file is complete, so it is reported as onSuccess with the
        // saved path before onFinish.
        onSuccess(filePath);
        onFinish();
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        // String.valueOf gives the exception's toString, or "null" for a null exception.
        onFailure(String.valueOf(exception));
        onFinish();
    }

    @Override
    public void onCancel(int what) {
        onFinish();
    }
}

/*
 * Shows a course's PDF courseware, reading it from a per-course cache file when one exists and
 * downloading it to that file otherwise, then handing the file to the ebookdroid ViewerActivity.
 * onCreate chooses between the cached path and the download path. The download callbacks drive a
 * loading message and then either open the viewer or clean up. The isExiting flag, set by the back
 * key, is shared with those callbacks so that a download still reporting after the user leaves
 * does not update the screen or open the viewer.
 */
package com.obbelix.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.web.FileDownloader;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.core.DownloadCallback;
import com.obbelix.student_lib.web.core.RequestHandle;

import java.io.File;

import org.ebookdroid.ui.viewer.ViewerActivity;

public class CourseWareActivity extends BaseActivity {
    private boolean isExiting;
    private String courseId;
    private RequestHandle webTask;
    private String coursewareUrl;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        courseId = getIntent().getStringExtra("course_id");
        coursewareUrl = getIntent().getStringExtra("courseware_url");

        // Without a URL nothing can be fetched, so the screen closes at once and no click event is
        // reported.
        if (FileUtils.isEmpty(coursewareUrl)) {
            UiUtils.showToast(getString(R.string.courseware_url_empty));
            finish();
        } else {
            // The cache file is named after the course id, so course id 12 gives <courseware
            // dir>/12.pdf. A download is written to the same path, so later launches find the
            // finished file.
            String coursePdfPath = AppStorage.getCoursewareDir(this) + File.separator + courseId + ".pdf";
            File pdfFile = new File(coursePdfPath);
            if (pdfFile.exists()) {
                openViewer(coursePdfPath);
            } else {
                downloadCourseware(coursewareUrl, coursePdfPath);
            }
            // Reported both when the file was already cached and when a download has only just
            // started.
            UserEvent paperView = new UserEvent("history_courseware_click");
            paperView.addEventArgs("course_id", courseId);
            ReportManager.addEvent(paperView);
        }
    }

    private void openViewer(String pdfPath) {
        File pdfFile = new File(pdfPath);
        // The file Uri is sent as ACTION_VIEW, but the class is set explicitly, so the in-app
        // viewer opens it rather than another PDF app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdfFile));
        intent.setClass(this, ViewerActivity.class);
        startActivity(intent);
        finishActivity();
    }

    private void downloadCourseware(String coursePdfUrl, String coursePdfPath) {
        webTask = FileDownloader.download(coursePdfUrl, coursePdfPath, true, new DownloadCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress, long bytes) {
                // Skips UI updates once back has been pressed, because the request may still
                // report progress after it is cancelled.
                if (isExiting) {
                    return;
                }
                // For progress 45 the message is the loading label followed by "45%". The doubled
                // % prints a literal percent sign.
                setLoadingMessage(String.format("%s%d%%", getString(R.string.loading_progress), progress));
            }

            @Override
            public void onFailure(String error) {
                UserEvent paperView = new UserEvent("history_courseware_fail");
                paperView.addEventArgs("course_id", courseId);
                ReportManager.addEvent(paperView);
                hideLoading();
                UiUtils.showToast(getString(R.string.courseware_download_error));
                // Removes any partial file; otherwise the exists() check in onCreate would treat
                // it as a complete cached copy on the next launch.
                File pdfFile = new File(coursePdfPath);
                pdfFile.delete();
                finishActivity();
            }

            @Override
            public void onSuccess(String filePath) {
                if (isExiting) {
                    return;
                }
                hideLoading();
                // An empty returned path cannot be opened, so the user is told and the screen
                // closes.
                if (!FileUtils.isEmpty(filePath)) {
                    openViewer(filePath);
                } else {
                    UiUtils.showToast(getString(R.string.courseware_path_empty));
                    finishActivity();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExiting = true;
            UserEvent pvEvent = new UserEvent("history_courseware_return");
            pvEvent.addEventArgs("course_id", courseId);
            ReportManager.addEvent(pvEvent);
            // webTask is null when the cached file was opened directly, so in that case there is
            // nothing to cancel.
            if (webTask != null) {
                HttpClient.cancel(webTask);
            }
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}

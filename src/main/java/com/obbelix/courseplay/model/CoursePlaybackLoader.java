/*
 * Loads and starts playback of a finished course. requestCourseFile asks the server for the
 * course's audio name and note file address. The note file is then taken from the local course
 * cache, or downloaded into it, and the loaded package is converted into page tracks that are
 * handed to the play view, which then starts. The loading view and the data container show
 * progress, empty and error states along the way, and release cancels the pending request and
 * download before freeing the view.
 */
package com.obbelix.courseplay.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obbelix.courseplay.CourseCache;
import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplay.util.PageConverter;
import com.obbelix.courseplay.view.CoursePlayView;
import com.obbelix.courseplay.view.ViewLoading;
import com.obbelix.courseplayback.entities.CoursePackage;
import com.obbelix.student_lib.bean.CourseFileBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回放数据载入器
 */

public class CoursePlaybackLoader {

    private static final String TAG = CoursePlaybackLoader.class.getSimpleName();

    /**
     * Weak, so a pending request does not keep the context alive; handleCourseFile does nothing
     * once the context has been cleared.
     */
    private WeakReference<Context> contextRef;
    private RequestHandle courseFileRequest;//获取课程文件请求
    private CoursePlayView playView;
    private DataContainerView dataContainer;
    private ViewLoading loadingView;
    /**
     * Set only when the note file has to be downloaded; release cancels it through this loader's
     * sign.
     */
    private DownloadRequest downloadTask;//下载任务

    public CoursePlaybackLoader(Context context, CoursePlayView playView,
                                DataContainerView dataContainer, ViewLoading loadingView) {
        this.contextRef = new WeakReference<>(context);
        this.playView = playView;
        this.dataContainer = dataContainer;
        this.loadingView = loadingView;
    }

    /**
     * 下载笔迹文件或者下载完成播放笔迹
     */
    private void downloadOrPlay(Context context, String courseId,
                                String audioName, String noteUrl) {
        // All three values are required; if any is empty the load ends with no view change, and
        // only the request's onFinish hides the loading view.
        if (TextUtils.isEmpty(courseId)
                || TextUtils.isEmpty(audioName)
                || TextUtils.isEmpty(noteUrl)) {
            return;
        }

        loadNoteFile(context, courseId, audioName, noteUrl);
    }

    /**
     * 开始回放笔迹
     */
    private void startPlay(String notePath, String audioName) {
        Logger.log(TAG, "startPlay: note=" + notePath + " audio=" + audioName);
        // CoursePackage.load pairs the note file at notePath with the named audio, and
        // PageConverter turns its page turns into the tracks the view draws.
        CoursePackage coursePackage = CoursePackage.load(notePath, audioName);
        List<CourseNoteTrack> tracks = PageConverter.fromPlaybackEntities(coursePackage.getPageTurns());
        playView.setPlaybackData(tracks, coursePackage);
        playView.start();
    }

    private void loadNoteFile(Context context, String courseId, String audioName, String noteUrl) {
        // The cache path depends on the course, so a note file downloaded once is reused on later
        // playbacks without a download.
        File noteFile = CourseCache.getNoteFile(context, courseId);
        if (!noteFile.exists()) {
            Logger.log(TAG, "note file not exist, download it");
            //未保存到本地，通过网址下载
            /** 保存下载文件的文件夹 */
            String fileFolder = CourseCache.getCourseDir(context, courseId);
            downloadTask = NoHttp.createDownloadRequest(noteUrl, fileFolder,
                    CourseCache.getNoteFileName(), true, false);
            /** 设置标记 */
            downloadTask.setCancelSign(this);
            // The listener keeps a strong reference to the context so it can show the failure
            // toast.
            PlaybackDownloadListener listener = new PlaybackDownloadListener(
                    context,audioName, noteUrl);
            // what 为 1，下载完成时据此开始播放
            NoHttp.getDownloadQueueInstance().add(1, downloadTask, listener);
        } else {
            startPlay(noteFile.getAbsolutePath(), audioName);
        }
    }

    /**
     * Resumes the view's playback after stopPlayView without reloading any data.
     */
    public void startPlayView() {
        playView.resumePlayback();
    }

    public void requestCourseFile(final String courseId) {
        final Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        // The handle is stored so release can cancel a request that is still running.
        courseFileRequest = HttpClient.execute(new JsonRequest(ApiConfig.buildUrl
                ("courseFile"), params, new ResponseCallback<CourseFileBean>() {
            @Override
            public void onStart() {
                Logger.log(TAG, "start playback course id=" + courseId);
                loadingView.setText("开始获取课程回放文件");
                loadingView.setVisibility(View.VISIBLE);
                dataContainer.showContent();
            }

            @Override
            public void onResponse(CourseFileBean response) {
                handleCourseFile(response);
            }

            // On failure the error state replaces the content, and onFinish then hides the loading
            // view again.
            @Override
            public void onException(String err) {
                Logger.log(TAG, "getCourseFile exception");
                loadingView.setVisibility(View.GONE);
                dataContainer.showError();
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
            }

            public void handleCourseFile(CourseFileBean bean) {
                Context context = contextRef.get();
                // If the context is gone or the data is null nothing happens, so the content shown
                // in onStart stays visible with no playback.
                if (context != null) {
                    CourseFileBean.DataBean data = bean.getData();
                    if (data != null) {
                        // Both an audio name and a note address are needed; if either is missing
                        // the empty state is shown instead of playback.
                        if (TextUtils.isEmpty(data.getAudio()) ||
                                TextUtils.isEmpty(data.getNote())) {
                            Logger.log(TAG, "getCourseFile fail: " + bean.toString());
                            dataContainer.showEmpty();
                        } else {
                            Logger.log(TAG, "getCourseFile success: audio="
                                    + data.getAudio() + " note=" + data.getNote());
                            downloadOrPlay(context, courseId, data.getAudio(), data.getNote());
                        }
                    }
                }
            }
        }));
    }

    public void stopPlayView() {
        playView.pausePlayback();
    }

    /**
     * Inner (non-static) class, so it can reach the loader's loadingView and startPlay.
     */
    class PlaybackDownloadListener implements DownloadListener {
        private Context context;
        private String audioName;
        private String noteUrl;

        PlaybackDownloadListener(Context context, String audioName, String noteUrl) {
            this.context = context;
            this.audioName = audioName;
            this.noteUrl = noteUrl;
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize,
                                   Headers responseHeaders, long allCount) {
            loadingView.setText("开始下载课程回放文件");
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
        }

        @Override
        public void onFinish(int what, String filePath) {
            Logger.log(TAG, "download  what=" + what + " finish: filePath=" + filePath);
            // Only the download queued with what 1 starts playback, and it uses the path the
            // download reports rather than the cache path worked out earlier.
            if (what == 1) {
                loadingView.setVisibility(View.GONE);
                startPlay(filePath, audioName);
            }
        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            if (exception != null) {
                Logger.log(TAG, "download  what=" + what + " fail:" + exception.getMessage());
            }
            loadingView.setVisibility(View.GONE);
            // The loading view is hidden and the toast shown whether or not an exception object
            // was passed.
            Toast.makeText(context, "下载课程文件失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(int what) {
            // A cancel, such as the one release triggers, only hides the loading view and shows no
            // message.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Both handles are null-checked, so release also works before any request or download has
        // started; the play view is released in every case.
        if (courseFileRequest != null) {
            HttpClient.cancel(courseFileRequest);
        }

        if (downloadTask != null) {
            downloadTask.cancelBySign(this);
        }

        playView.release();
    }
}

/*
 * Asks the "update" endpoint whether a newer app exists and tells the UpdateCallback whether the
 * update is forced, optional or not needed. The caller then passes the chosen UpdateInfo to
 * updateBySelf. That method installs an APK already downloaded for that version if its MD5
 * matches, or otherwise downloads the APK to the version's path through FileDownloader. If
 * external storage is not mounted or the target file cannot be created, updateBySelf falls back to
 * openDownloadPage, which opens the app URL in a viewer.
 */
package com.obbelix.student_lib.course;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.au.util.Md5Util;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.student_lib.bean.UpdateBean;
import com.obbelix.student_lib.callback.UpdateCallback;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.util.DownloadPaths;
import com.obbelix.student_lib.web.FileDownloader;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.DownloadCallback;
import com.obbelix.student_lib.web.core.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Must be non-null, because handleUpdateBean calls it without a check.
     */
    private UpdateCallback callback;

    public UpdateChecker(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * The target path comes from lastVersion, the same path updateBySelf checks. A finished
     * download is therefore found and installed on the next call.
     */
    private void downloadApk(UpdateBean.UpdateInfo info, DownloadCallback downloadCallback) {
        String filePath = DownloadPaths.getApkPath(info.getLastVersion());
        FileDownloader.download(info.getAppUrl(), filePath, downloadCallback);
    }

    public void checkUpdate() {
        HashMap<String, String> postParams = new HashMap<>();
        // An empty parameter map is posted.
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("update"), postParams, new ResponseCallback<UpdateBean>() {
            @Override
            public void onResponse(UpdateBean obj) {
                handleUpdateBean(obj);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        }));
    }

    /**
     * Null or unsuccessful responses are dropped without a callback. A successful response is
     * expected to carry data, because info is used without a null check.
     */
    private void handleUpdateBean(UpdateBean updateBean) {
        if (updateBean != null && updateBean.isSuccess()) {
            UpdateBean.UpdateInfo info = updateBean.getData();
            if (info.isHasNew()) {
                if (info.isForcedUpdate()) {
                    callback.onForcedUpdate(info);
                } else {
                    callback.onUpdateAvailable(info);
                }
            } else {
                callback.onUpdateDismissed();
            }
        }
    }

    public void openDownloadPage(UpdateBean.UpdateInfo info) {
        String url = info.getAppUrl();
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        Context mContext = AppContext.getContext();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The flag is needed because the application context, not an Activity, starts the viewer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void updateBySelf(UpdateBean.UpdateInfo info, DownloadCallback downloadCallback) {
        // 如果 SD 存在
        File apkFile;
        // Every path through this method ends in exactly one outcome: an install, a browser
        // fallback, or a download.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String apkFilePath = DownloadPaths.getApkPath(info.getLastVersion());

            // 已下载且 MD5 一致则直接安装
            if (FileUtils.exists(apkFilePath)) {
                apkFile = new File(apkFilePath);
                String apkMd5 = null;
                try {
                    apkMd5 = Md5Util.calculateMd5(apkFile);
                } catch (Exception e) {
                }
                // An MD5 that could not be computed leaves apkMd5 null, which counts as a
                // mismatch. The stale file is then deleted so it can be downloaded again.
                if (TextUtils.isEmpty(apkMd5) || !apkMd5.equals(info.getMd5())) {
                    if (!apkFile.delete()) {
                        // 删除文件失败
                        Logger.log(TAG, "updateBySelf apkFile delete fail");
                    }
                } else {
                    // The return skips the download because the cached APK matched.
                    DeviceInfo.installApk(AppContext.getContext(),apkFile);
                    return;
                }
            }
            // Creating and deleting this probe file checks that the path can be written before a
            // download starts. An IOException sends the user to the browser instead.
            File testFile = new File(apkFilePath);
            try {
                testFile.createNewFile();//创建测试文件
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(TAG, "updateBySelf try createNewFile fail");
                openDownloadPage(info);
                return;
            }
            if (!testFile.delete()) { // 删除文件失败
                Logger.log(TAG, "updateBySelf testFile delete fail");
            }
        } else {
            // Without mounted external storage, nothing is downloaded, and the app URL is opened
            // instead.
            openDownloadPage(info);
            return;
        }
        downloadApk(info, downloadCallback);
    }
}

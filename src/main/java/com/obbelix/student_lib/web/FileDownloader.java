/*
 * Queues GET downloads on one lazily created NoHttp download queue and returns a RequestHandle
 * that serves as the cancel sign. download splits savePath into its parent directory and file
 * name; the short overload always passes isContinue as true. cancel is package-level and is
 * reached through HttpClient.cancel, which passes the same handle to both queues.
 */
package com.obbelix.student_lib.web;

import com.obbelix.student_lib.web.core.DownloadCallback;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

/**
 * 文件下载
 */
public class FileDownloader {
	private static volatile DownloadQueue downloader;
	public static RequestHandle download(String fileUrl, String savePath, DownloadCallback downloadCallback) {
		return download(fileUrl, savePath, true, downloadCallback);
	}

	public static RequestHandle download(String remoteUrl, String savePath, boolean isContinue, DownloadCallback downloadCallback) {
		File saveFile = new File(savePath);
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(remoteUrl, RequestMethod.GET, saveFile.getParent(), saveFile.getName(), isContinue, true);
		RequestHandle requestHandle = new RequestHandle();
		downloadRequest.setCancelSign(requestHandle);
        // Every download is queued with what code 0, so callbacks cannot tell downloads apart by
        // that code.
        getDownloader().add(0, downloadRequest, downloadCallback);
		return requestHandle;
	}

	/**
	 * Cancelling creates the queue if no download has run yet.
	 */
	static void cancel(RequestHandle requestHandle) {
		getDownloader().cancelBySign(requestHandle);
	}

	private static DownloadQueue getDownloader() {
		if (downloader == null) {
			synchronized (FileDownloader.class) {
				if (downloader == null) {
                    // Created once with a pool size of 2 and shared by all downloads.
                    downloader = NoHttp.newDownloadQueue(2);
				}
			}
		}
		return downloader;
	}

}

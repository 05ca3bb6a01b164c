/*
 * Batches log lines in memory and uploads them, or parks them on disk, from a dedicated
 * HandlerThread. addLog queues lines and counts their bytes. The handler's MSG_UPLOAD tick runs
 * uploadLogs every five minutes, and a 16 KiB backlog or triggerUpload forces an immediate tick.
 * Each pass uploads saved files only on Wi-Fi, 3G or 4G, and rescans them at most every 30
 * minutes. It then drains the queue if a user is logged in, uploading it directly on such a
 * network and saving it to disk otherwise or when the upload fails. Disk copies are tracked as
 * EventDescription rows whose note holds the file path.
 */
package com.obbelix.student_lib.log;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.comm_lib.util.NetworkUtils;
import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.dao.EventDescription;
import com.obbelix.student_lib.dao.LogDescriptionDao;
import com.obbelix.student_lib.dao.StudentDaoManager;
import com.obbelix.student_lib.lookup.Constants.Values;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.UploadHelper;
import com.yolanda.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.Query;

public class LogUploader {
    private final int capacity = 1024;
    private String fileNameFormat = "junjun_%s.log";
    //matched types will be uploaded immediately
    private List<String> networkTypes = new ArrayList<>(Arrays.asList(new String[]{"3G", "4G"}));
    /**
     * Delay between handler ticks; each tick reschedules itself with this value.
     */
    private long uploadIntervalMs = TimeUnit.MINUTES.toMillis(5);
    /**
     * Minimum gap between scans of saved log files, so disk uploads run at most every 30 minutes
     * although ticks come every 5.
     */
    private long queryIntervalMs = TimeUnit.MINUTES.toMillis(30);
    private long maxLogAgeMs = TimeUnit.HOURS.toMillis(24);
    /**
     * 524288 bytes; cleanExpiredLogs deletes any saved file larger than this, which also removes
     * its row.
     */
    private int maxFileSize = 1024 * 512;
    /**
     * 16384 bytes of queued log text; reaching it in addLog forces an immediate upload pass.
     */
    private int memoryThreshold = 1024 * 16;

    private LogDescriptionDao descriptionDao;
    private Query<EventDescription> query;

    //使用线程安全的ConcurrentLinkedQueue，不要使用LinkedList
    private ConcurrentLinkedQueue<String> pendingLogs = new ConcurrentLinkedQueue<>();

    //当前缓存的内存大小
    private AtomicInteger pendingBytes = new AtomicInteger();
    private final static String TAG = LogUploader.class.getSimpleName();

    /**
     * Starting at -1 makes the first loadDiscLogs call always scan.
     */
    private long lastQueryTime = -1;

    //退出标记位，在退出时才置为true
    private AtomicBoolean quitting = new AtomicBoolean(false);
    private static int MSG_UPLOAD = 0x4;

    private HandlerThread thread;
    private Handler handler;

    /**
     * Default initialization
     */
    public LogUploader() {
        thread = new HandlerThread("log report");
        thread.start();

        // Runs on the worker thread, so uploadLogs and all disk and database work never run on the
        // caller's thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_UPLOAD) {
                    uploadLogs();
                    if (!quitting.get()) {
                        handler.sendEmptyMessageDelayed(MSG_UPLOAD, uploadIntervalMs);
                    }
                }
            }
        };
        // The first pass runs at once, which picks up files left over from a previous session.
        handler.sendEmptyMessage(MSG_UPLOAD);
    }

    private boolean uploadEntry(EventDescription description) {
        return UploadHelper.uploadCachedFile(getUploadUrl(), description);
    }

    private boolean uploadMemoryLog(String logString) {
        return UploadHelper.uploadBytes(getUploadUrl(), buildLogBody(logString).getBytes(), "memory_log");
    }

    private boolean saveLogToDisk(String logString) {
        String content = buildLogBody(logString);
        Date currentTime = new Date();
        long currentSecond = currentTime.getTime() / 1000;
        File logDir = AppStorage.getLogDir(AppContext.getContext());
        // The name comes from the current second, e.g. 5000 ms gives "junjun_5.log".
        File logFile = new File(logDir, String.format(fileNameFormat, String.valueOf(currentSecond)));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(logFile);
            fileOutputStream.write(content.getBytes());
            // The last argument stores the file path in the note field, which uploadDiscLogs and
            // cleanExpiredLogs read back with getNote.
            EventDescription eventDescription = new EventDescription(currentTime.getTime(), "0", "0",
                    String.valueOf(DeviceInfo.getVersionCode(AppContext.getContext())), String.valueOf(currentSecond),
                    "student_android", UserManager.getInstance().getUserId(), UserManager.getInstance().getNickName(),
                    Build.VERSION.RELEASE, DeviceInfo.getDeviceModel(), Values.version, logFile.getAbsolutePath());
            // descriptionDao is assigned at the start of uploadLogs, which is the only caller of
            // this method.
            descriptionDao.insert(eventDescription);
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
        return true;
    }

    private String buildLogBody(String logString) {
        StringBuffer logDes = new StringBuffer();
        // Metadata lines in key=value form, each ended by CRLF, sent ahead of the log text.
        logDes.append("logType=").append("0").append("\r\n")
                .append("key=").append("student_android").append("\r\n")
                .append("uid=").append(UserManager.getInstance().getUserId()).append("\r\n")
                .append("platform=").append("0").append("\r\n")
                .append("version=").append(DeviceInfo.getVersionCode(AppContext.getContext())).append("\r\n")
                .append("userName=").append(UserManager.getInstance().getNickName()).append("\r\n")
                .append("os=").append(Build.VERSION.RELEASE).append("\r\n")
                .append("model=").append(DeviceInfo.getDeviceModel()).append("\r\n")
                .append("createTime=").append(new Date().getTime() / 1000).append("\r\n")
                .append("v1=").append(Values.version).append("\r\n")
                .append("v2=").append(NetworkUtils.getNetworkType(AppContext.getContext())).append("\r\n");

        StringBuffer content = new StringBuffer();
        // Layout: encoded metadata, split marker, encoded log text, split marker, each on its own
        // CRLF-terminated line.
        content.append(encodeLog(logDes.toString())).append("\r\n")
                .append("================log<>split====================\r\n")
                .append(encodeLog(logString)).append("\r\n")
                .append("================log<>split====================\r\n");

        return content.toString();
    }

    private void uploadLogs() {
        // The DAO and query are fetched again on every pass, before any helper that uses them
        // runs.
        descriptionDao = StudentDaoManager.getInstance().getSession().getLogDescriptionDao();
        query = descriptionDao.queryBuilder().build();
        boolean matched = shouldUploadNow();
        if (matched) {
            uploadDiscLogs();
        }
        // When no user is logged in the queue is left alone, so its lines wait for a later pass.
        boolean loggedIn = UserManager.getInstance().isLoggedIn();
        if (loggedIn) {
            String memoryLogs = drainPendingLogs();
            if (!FileUtils.isEmpty(memoryLogs)) {
                // On a qualifying network the batch is uploaded directly and kept on disk only if
                // that fails; otherwise it goes straight to disk.
                if (matched) {
                    boolean result = uploadMemoryLog(memoryLogs);
                    if (!result) {
                        saveLogToDisk(memoryLogs);
                    }
                } else {
                    saveLogToDisk(memoryLogs);
                }
            }
        }
    }

    private static String encodeLog(String content) {
        if (content == null) {
            return null;
        }
        // The bytes pass through ApiConfig.decodeBytes along with the server time in seconds, and
        // the result is Base64-encoded.
        return Base64.encodeToString(ApiConfig.decodeBytes(TimeUtils.getServerTimeMillis() / 1000, content.getBytes()), Base64.DEFAULT);
    }

    private void uploadDiscLogs() {
        List<EventDescription> entries = loadDiscLogs();
        if (entries != null && entries.size() > 0) {
            for (EventDescription description : entries) {
                boolean uploaded = uploadEntry(description);
                if (uploaded) {
                    File cacheFile = new File(description.getNote());
                    if (cacheFile == null || !cacheFile.exists()) {
                        Logger.log(TAG, "uploadDiscLogIfNeeded file delete fail");
                    } else {
                        boolean deleted = cacheFile.delete();
                        if (!deleted) {
                            Logger.log(TAG, "uploadDiscLogIfNeeded file delete fail");
                        }
                    }
                    // The row is removed once the upload succeeds, even if deleting the file
                    // failed; failed uploads keep both the file and the row for a later retry.
                    descriptionDao.deleteByKey(description.getEventId());
                }
            }
        }
    }

    private List<EventDescription> loadDiscLogs() {
        List<EventDescription> logDescriptions = null;
        // Returns null between scans, which uploadDiscLogs treats as nothing to upload.
        if ((System.currentTimeMillis() - lastQueryTime) > queryIntervalMs) {
            logDescriptions = cleanExpiredLogs();
            lastQueryTime = System.currentTimeMillis();
        }
        return logDescriptions;
    }

    /**
     * The method is synchronized so two drains cannot interleave. Each polled record is subtracted
     * from pendingBytes with the same getBytes measure addLog added, keeping the counter in step
     * with the queue.
     */
    private synchronized String drainPendingLogs() {
        StringBuffer buffer = new StringBuffer();
        while (!pendingLogs.isEmpty()) {
            String record = pendingLogs.poll();
            if (record == null) {
                break;
            }
            pendingBytes.getAndAdd(-record.getBytes().length);
            buffer.append(record);
        }
        if (buffer.length() > 0) {
            // Drops the last character, which is the end of the line separator that Logger's
            // format appends to every line.
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    private List<EventDescription> cleanExpiredLogs() {
        List<EventDescription> list = query.list();
        for (EventDescription description : list) {
            boolean valid = true;
            File cacheFile = new File(description.getNote());
            // A missing file reports lastModified 0, so it is caught by this age check before the
            // exists check.
            if (System.currentTimeMillis() - cacheFile.lastModified() > maxLogAgeMs) {
                valid = false;
            } else if (!cacheFile.exists()) {
                valid = false;
            } else if (cacheFile.length() == 0) {
                valid = false;
            } else if (cacheFile.length() > maxFileSize) {
                valid = false;
            }
            if (!valid) {
                cacheFile.delete();
                descriptionDao.deleteByKey(description.getEventId());
            }
        }
        // The list is queried again so it excludes the rows that were just deleted.
        return query.list();
    }

    private boolean shouldUploadNow() {
        if (NetworkUtils.isWifi(AppContext.getContext())) {
            return true;
        }
        String type = NetworkUtils.getNetworkType(AppContext.getContext());
        for (String matchedType : networkTypes) {
            if (matchedType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    private String getUploadUrl() {
        return ApiConfig.getConfigValue("log_upload");
    }

    /**
     * 终止等待立即上传
     */
    public void triggerUpload() {
        // Clears the pending delayed tick so that only one cycle runs, restarting its five-minute
        // timing from now.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_UPLOAD);
    }

    /**
     * @param log 要添加的记录
     */
    public void addLog(String log) {
        if (FileUtils.isEmpty(log)) {
            return;
        }
        // Bytes are counted in the platform default charset, e.g. 170 lines of 100 bytes reach
        // 17000, which is at least 16384 and triggers an upload.
        int finalBytes = pendingBytes.addAndGet(log.getBytes().length);
        pendingLogs.offer(log);
        if (finalBytes >= memoryThreshold && !quitting.get()) {
            triggerUpload();
        }
    }

    /**
     * 退出，要保证当前的任务处理完毕
     */
    public void shutdown() {
        // When lines are still queued, an immediate tick is posted before quitting is set. That
        // tick uploads or saves the lines without scheduling another one.
        if (pendingLogs.size() > 0) {
            triggerUpload();
            quitting.set(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely still delivers messages that are already due, which includes the tick
                // just posted, before the looper stops.
                thread.getLooper().quitSafely();
            } else {
                try {
                    // Older platforms lack quitSafely, so the thread is given 300 ms to handle the
                    // tick before quit discards pending messages.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thread.getLooper().quit();
            }
        } else {
            quitting.set(true);
            thread.getLooper().quit();
        }
        try {
            // Waits for the worker thread to end so that queued work finishes before shutdown
            // returns.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Buffers event strings in memory and sends them in batches, gzip-compressed with a JSON block of
 * device and session fields, to an upload server. When the network type is not allowed or a send
 * fails, the batch goes to a gzip file tracked by a database row instead. The constructor starts a
 * HandlerThread whose MSG_REPORT handler may fetch remote properties, runs reportEvents, then
 * reschedules itself after reportInterval until stopped. addEvent feeds a concurrent queue and
 * forces an early cycle once queued bytes reach blockSize. Each cycle drains the queue and, once
 * per scanInterval, prunes and re-sends cached files.
 */
package com.obbelix.student_lib.log;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.comm_lib.util.NetworkUtils;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.dao.EventDescriptionDao;
import com.obbelix.student_lib.dao.StudentDaoManager;
import com.obbelix.student_lib.dao.TestUser;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.ResponseCallback;
import com.obbelix.student_lib.web.UploadHelper;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.tools.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.greendao.query.Query;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    private static final String TAG = EventReporter.class.getSimpleName();

    /**
     * The handler acts on no other message code.
     */
    private static int MSG_REPORT = 1;

    /**
     * Static, so every instance shares one counter; -1 means it has not been loaded yet, and the
     * first constructor replaces it with the value from the sequence_number file.
     */
    private static AtomicLong sequenceNumber = new AtomicLong(-1L);
    private final int queueCapacity = 1024;
    private EventDescriptionDao eventDao;
    private Query<TestUser> query;
    /**
     * A remote fetch is tried once per cycle, at most 10 times in all, until one returns non-empty
     * content.
     */
    private boolean configLoaded = false;
    private int configRetries = 0; // 配置重试次数

    /**
     * Filled with the save time in epoch seconds by saveEventToFile.
     */
    private String logFileFormat = "junjun_%s.log";
    /**
     * Mobile types on which uploads may run; Wi-Fi is accepted regardless, see isNetworkAllowed.
     */
    private List<String> networkTypes = new ArrayList<>(Arrays.asList("3G", "4G"));
    /**
     * Config key sleepTime, in minutes, accepted only from 1 to 60.
     */
    private long reportInterval = TimeUnit.MINUTES.toMillis(5);
    /**
     * Config key scanInterval, in minutes, accepted only from 10 to 3600.
     */
    private long scanInterval = TimeUnit.MINUTES.toMillis(30); // 扫描缓存日志间隔
    /**
     * Config key discardInterval, in hours, 1 to 240; compared against each cached file's
     * lastModified.
     */
    private long discardInterval = TimeUnit.HOURS.toMillis(24); // 缓存日志保留时间
    /**
     * Cached files larger than this are discarded by loadCachedEvents; config maxFileSize is in
     * KB, 512 to 2048.
     */
    private int maxFileSize = 512 * 1024; // 最大文件大小，默认512K
    /**
     * Queued-byte threshold that makes addEvent force a report; config blockSize is in KB, 1 to
     * 512.
     */
    private int blockSize = 16 * 1024; // 最大日志缓存大小，默认为16K

    /**
     * Filled only by applyServers; while it is empty, nextServer falls back to the event_upload
     * config value.
     */
    private List<String> servers = new ArrayList<>();
    /**
     * Reduced modulo the server count in nextServer. It is advanced after a failed uploadLog.
     */
    private int serverIndex = 0; // 当前服务器索引，用于轮询

    private ConcurrentLinkedQueue<String> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Sum of getBytes() lengths of queued events: addEvent adds before offering, and
     * drainEventQueue subtracts as it polls.
     */
    private AtomicInteger queuedBytes = new AtomicInteger();
    /**
     * Starting at -1 makes the first cycle's age check exceed scanInterval, so cached files are
     * scanned right away.
     */
    private long lastScanTime = -1;
    /**
     * The constructor replaces this with a random UUID, so each instance reports a new session;
     * subSessionId stays 0.
     */
    private String sessionId = "";
    private int subSessionId = 0;

    private Handler reportHandler;
    private HandlerThread reportThread;
    /**
     * Set by stop(); it ends the handler's self-rescheduling and stops addEvent from forcing
     * reports.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);


    /**
     * Sends one cached entry: the stored name field gzip-compressed as args, plus the file as
     * stored. A sent entry, or one that cannot be read, loses its file and row.
     */
    private void uploadEvent(TestUser event) {
        // The name field holds the common-args JSON saved with the entry; the info field holds the
        // cached file's path.
        byte[] info = event.getTestUserName().getBytes();
        File file = null;
        byte[] zipFile;
        try {
            file = new File(event.getTestUserInfo());
            info = compress(info);
            // The file already holds gzip data written by saveEventToFile, so it is sent as read,
            // while only the args are compressed here.
            zipFile = readFileBytes(file);
        } catch (Exception e) {
            // An entry whose args or file cannot be processed is dropped at once rather than
            // failing again on every scan.
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    Logger.log(TAG, "uploadFile file delete fail");
                }
            }
            eventDao.deleteByKey(event.getTestUserId());
            return;
        }

        // The failure callback is empty, so a failed entry keeps its row and file and is retried
        // on a later scan until loadCachedEvents discards it by age.
        UploadHelper.uploadEncrypted(nextServer(), info, zipFile, new ResponseCallback<JSONObject>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onDataFailed(JSONObject response) {


            }

            @Override
            public void onDataSuccess(JSONObject response) {
                File file = new File(event.getTestUserInfo());
                if (file != null && file.exists()) {
                    if (!file.delete()) {
                        Logger.log(TAG, "uploadEvent file delete fail");
                    }
                } else {
                    Logger.log(TAG, "uploadEvent file delete fail");
                }
                eventDao.deleteByKey(event.getTestUserId());
            }
        });
    }

    private void uploadEvents(List<TestUser> events) {
        // Each entry is its own request; serverIndex is not moved here, so all of them target the
        // server nextServer currently selects.
        for (TestUser event : events) {
            uploadEvent(event);
        }
    }

    private void applyNetworkConfig(Properties properties) {
        if (properties != null) {
            String types = properties.getProperty("mobileNetworkAllowed");
            if (types == null) {
                return;
            }

            // Example: " 4g , wifi" trims to "4g" and "wifi"; "wifi" is nulled out, so the list
            // becomes ["4g"].
            String[] netTypes = types.split(",");
            int validTypes = 0;
            for (int i = 0; i < netTypes.length; i++) {
                netTypes[i] = netTypes[i].trim();
                if (netTypes[i].equalsIgnoreCase("2G") || netTypes[i].equalsIgnoreCase("3G") || netTypes[i].equalsIgnoreCase("4G")) {
                    validTypes++;
                } else {
                    netTypes[i] = null;
                }
            }

            // The defaults survive when no listed type is valid.
            if (validTypes > 0) {
                networkTypes.clear();
                for (int i = 0; i < netTypes.length; i++) {
                    if (netTypes[i] != null) {
                        networkTypes.add(netTypes[i]);
                    }
                }
            }
        }
    }

    private boolean saveEventToFile(String log) {
        // Stores the counter's current value so a later process can resume numbering from it
        // through readSequenceNumber.
        writeSequenceNumber();

        // The args are captured at save time and kept in the row, so a later upload sends the
        // session and user of that moment.
        String commonArgs = buildCommonArgs();

        Date date = new Date();
        long second = date.getTime() / 1000;
        File logDir = AppStorage.getEventDir(AppContext.getContext());
        // Example: a save at 1234567 ms gives second 1234, which becomes the file name's %s part.
        File logfile = new File(logDir, String.format(logFileFormat, String.valueOf(second)));
        OutputStream out = null;
        try {
            out = new FileOutputStream(logfile);
            out.write(compress(log.getBytes()));
            // The row ties the common args to the file path that uploadEvent and loadCachedEvents
            // read back later.
            TestUser event = new TestUser(date.getTime(), commonArgs, logfile.getAbsolutePath());
            eventDao.insert(event);
        } catch (Exception e) {
            // Any failure, including an Error, returns false; the batch text is not kept anywhere
            // else.
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }

        return true;
    }

    /**
     * Gzips in memory; close() finishes the stream and writes the gzip trailer, so it must come
     * before toByteArray or the output is incomplete.
     */
    private byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bos);
        zip.write(data);
        zip.close();
        return bos.toByteArray();
    }

    /**
     * Sends the drained batch with fresh common args; a failed send saves it to a file. If
     * compression fails, the batch is neither sent nor saved.
     */
    private void uploadLog(String log) {
        // Built fresh for each send, unlike cached entries, which reuse the args stored when they
        // were saved.
        final String commonArgs = buildCommonArgs();
        byte[] zipArgs;
        byte[] zipFile;
        try {
            zipArgs = compress(commonArgs.getBytes());
            zipFile = compress(log.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UploadHelper.uploadEncrypted(nextServer(), zipArgs, zipFile, new ResponseCallback<JSONObject>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onDataFailed(JSONObject response) {
                // The failed batch is cached for a later scan, and advancing serverIndex makes the
                // next nextServer call pick the following server.
                saveEventToFile(log);
                // 切换到下一个服务器
                serverIndex++;
            }

            @Override
            public void onDataSuccess(JSONObject response) {

            }
        });

    }

    private void applyReportInterval(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("sleepTime");

            try {
                // A missing key gives null, and parseInt throws on null or non-numeric text; the
                // exception is swallowed, so the previous value stays. Example: 90 is out of range
                // and is ignored too.
                int time = Integer.parseInt(value);
                if (time >= 1 && time <= 60) {
                    reportInterval = TimeUnit.MINUTES.toMillis(time);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void applyScanInterval(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("scanInterval");

            try {
                int time = Integer.parseInt(value);
                if (time >= 10 && time <= 3600) {
                    scanInterval = TimeUnit.MINUTES.toMillis(time);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void applyDiscardInterval(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("discardInterval");

            try {
                int time = Integer.parseInt(value);
                if (time >= 1 && time <= 240) {
                    discardInterval = TimeUnit.HOURS.toMillis(time);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void applyMaxFileSize(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("maxFileSize");

            try {
                int kilobytes = Integer.parseInt(value);
                // Example: 1024 KB becomes 1048576 bytes.
                if (kilobytes >= 512 && kilobytes <= 2048) {
                    maxFileSize = kilobytes * 1024;
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void applyBlockSize(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("blockSize");

            try {
                int kilobytes = Integer.parseInt(value);
                if (kilobytes >= 1 && kilobytes <= 512) {
                    blockSize = kilobytes * 1024;
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void applyServers(Properties properties) {
        if (properties != null) {
            String value = properties.getProperty("servers");

            if (servers == null || value == null || value.length() == 0) {
                return;
            }
            String[] urls = value.split(",");
            int validUrls = 0;
            for (int i = 0; i < urls.length; i++) {
                urls[i] = urls[i].trim();
                // Only http and https entries count; others are nulled and skipped below.
                if (urls[i].startsWith("http://") || urls[i].startsWith("https://")) {
                    validUrls++;
                } else {
                    urls[i] = null;
                }
            }

            if (validUrls > 0) {
                servers.clear();
                // The index restarts at the first server of the new list.
                serverIndex = 0;
                for (String url : urls) {
                    if (url != null) {
                        servers.add(url);
                    }
                }
            }
        }
    }

    private void reportEvents() {
        // The DAO and query are fetched again each cycle on the report thread; loadCachedEvents
        // and the upload callbacks use these fields.
        eventDao = StudentDaoManager.getInstance().getSession().getEventDescriptionDao();
        query = eventDao.queryBuilder().build();
        List<TestUser> cachedEvents = null;
        if (System.currentTimeMillis() - lastScanTime > scanInterval) {
            cachedEvents = loadCachedEvents();
            lastScanTime = System.currentTimeMillis();
        }
        if (isNetworkAllowed()) {
            // Cached entries are sent before the current batch.
            if (cachedEvents != null && cachedEvents.size() > 0) {
                uploadEvents(cachedEvents);
            }
            String currentLog = drainEventQueue();
            if (FileUtils.isNotEmpty(currentLog)) {
                uploadLog(currentLog);
            }
        } else {
            // With uploads not allowed, the queue is still drained to a file so memory use stays
            // bounded.
            String currentLog = drainEventQueue();
            if (FileUtils.isNotEmpty(currentLog)) {
                saveEventToFile(currentLog);
            }
        }
    }

    private String getConfigUrl() {
        String url = ApiConfig.getConfigValue("event_config");
        return url != null ? url : "https://config-host.example/client.conf";
    }

    private boolean loadRemoteConfig() {
        boolean result = false;
        String configUrl = getConfigUrl();
        // A synchronous GET that blocks the report thread until it completes.
        String content = NoHttp.startRequestSync(NoHttp.createStringRequest(configUrl, RequestMethod.GET)).get();
        // Only a non-empty body counts as loaded; if properties.load throws partway, whatever it
        // parsed is still applied, and each apply method keeps its field when its key is absent or
        // invalid.
        if (!FileUtils.isEmpty(content)) {
            Properties properties = new Properties();
            try {
                properties.load(new StringReader(content));
            } catch (IOException e) {
                e.printStackTrace();
            }
            applyNetworkConfig(properties);
            applyReportInterval(properties);
            applyScanInterval(properties);
            applyDiscardInterval(properties);
            applyMaxFileSize(properties);
            applyBlockSize(properties);
            applyServers(properties);

            result = true;
        }
        return result;
    }

    /**
     * Joins events with newlines and drops the trailing one: queued "a" and "b" give "a\nb", and
     * an empty queue gives "".
     */
    private synchronized String drainEventQueue() {
        StringBuffer log = new StringBuffer();
        while (!eventQueue.isEmpty()) {
            String event = eventQueue.poll();
            if (event != null) {
                queuedBytes.getAndAdd(-event.getBytes().length);
                log.append(event).append("\n");
            } else {
                // poll can return null after isEmpty reported items if another caller emptied the
                // queue in between.
                break;
            }
        }
        if (log.length() > 0) {
            log.deleteCharAt(log.length() - 1);
        }
        return log.toString();
    }

    private List<TestUser> loadCachedEvents() {
        List<TestUser> cachedEvents = query.list();
        for (TestUser event : cachedEvents) {
            File file = new File(event.getTestUserInfo());
            // A cached entry is dropped when its file is older than discardInterval, missing,
            // empty, or larger than maxFileSize.
            boolean isValid = System.currentTimeMillis() - file.lastModified() <= discardInterval
                    && file.exists()
                    && file.length() != 0
                    && file.length() <= maxFileSize;
            if (!isValid) {
                if (!file.delete()) {
                    Logger.log(TAG, "getDiscLogFiles file delete fail");
                }
                eventDao.deleteByKey(event.getTestUserId());
            }

        }
        // Queries again so the result excludes the rows deleted above.
        return query.list();
    }

    private boolean isNetworkAllowed() {
        boolean valid = false;
        // Wi-Fi is accepted on its own; otherwise the type name NetworkUtils reports must match
        // networkTypes, ignoring case.
        if (!NetworkUtils.isWifi(AppContext.getContext())) {
            String currentNetwork = NetworkUtils.getNetworkType(AppContext.getContext());
            for (String type : networkTypes) {
                if (type.equalsIgnoreCase(currentNetwork)) {
                    valid = true;
                    break;
                }
            }
        } else {
            valid = true;
        }
        return valid;
    }

    private String nextServer() {
        String url;
        int serverCnt = servers.size();
        if (serverCnt == 0) {
            url = ApiConfig.getConfigValue("event_upload");
        } else {
            // The index is wrapped here rather than where it is incremented: with 3 servers, index
            // 4 becomes 1.
            serverIndex = serverIndex % serverCnt;
            url = servers.get(serverIndex);
        }
        return url;
    }

    private String buildCommonArgs() {
        AppContext appContext = AppContext.get();
        JSONObject args = new JSONObject();
        try {
            args.put("line_type", "common_args");
            args.put("sessionid", getSessionId());
            args.put("sub_sessionid", String.valueOf(getSubSessionId()));
            args.put("format_version", String.valueOf(1));
            args.put("os", android.os.Build.VERSION.RELEASE);
            args.put("model", DeviceInfo.getDeviceModel());
            args.put("uid", UserManager.getInstance().getUserId());
            // The dna, province, city, longitude and latitude values are fixed strings.
            args.put("dna", "none");
            args.put("deviceid", ApiConfig.getDeviceId());
            args.put("version", String.valueOf(DeviceInfo.getVersionCode(appContext)));
            args.put("platform", "android");
            args.put("channel", DeviceInfo.getChannel(appContext));
            args.put("province", "province");
            args.put("city", "city");
            args.put("longitude", "longitude");
            args.put("latitude", "latitude");
        } catch (JSONException e) {
            // On a JSONException the fields put so far are still returned.
            e.printStackTrace();
        }
        return args.toString();
    }

    private long readSequenceNumber() {
        long seq = 0L;
        File eventDir = AppStorage.getEventDir(AppContext.getContext());
        File seqFile = new File(eventDir, "sequence_number");
        // A missing or empty file restarts numbering at 0.
        if (seqFile == null || !seqFile.exists() || seqFile.length() == 0) {
            return seq;
        }
        FileInputStream in = null;
        try {
            byte[] buf = new byte[256];
            in = new FileInputStream(seqFile);
            int n = in.read(buf);
            // Reads at most 256 bytes in one call; unparsable text leaves seq at 0.
            seq = Long.parseLong(new String(buf, 0, n));
        } catch (Exception e) {
            // 读取失败时返回 0
        } finally {
            IOUtils.closeQuietly(in);
        }
        return seq;
    }

    private void writeSequenceNumber() {
        File eventDir = AppStorage.getEventDir(AppContext.getContext());
        File seqFile = new File(eventDir, "sequence_number");
        if (seqFile == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Creates the directories when absent; FileOutputStream then creates the file itself.
            if (!seqFile.exists()) {
                if (!seqFile.getParentFile().exists()) {
                    seqFile.getParentFile().mkdirs();
                    seqFile.createNewFile();
                }
            }
            out = new FileOutputStream(seqFile);
            // AtomicLong's string form is its current value in decimal, the value the next
            // nextSequenceNumber call returns.
            out.write(String.valueOf(sequenceNumber).getBytes());
        } catch (Exception e) {
            // ignore
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public long nextSequenceNumber() {
        // Returns the current value, then increments it; after a fresh install the first event
        // gets 0.
        return sequenceNumber.getAndIncrement();
    }

    public byte[] readFileBytes(File file) throws Exception {
        byte[] bytes;
        InputStream is = null;
        try {
            // The buffer is sized from file.length() and filled by a single read call.
            bytes = new byte[(int) file.length()];
            is = new FileInputStream(file);
            is.read(bytes);
        } catch (Exception e) {
            throw e;
        } finally {
            IOUtils.closeQuietly(is);
        }

        return bytes;
    }


    public EventReporter() {
        // The counter is static, so it is loaded from disk only once per process.
        if (sequenceNumber.get() == -1L) {
            sequenceNumber.set(readSequenceNumber());
        }
        sessionId = UUID.randomUUID().toString();
        subSessionId = 0;
        reportThread = new HandlerThread("event report");
        reportThread.start();
        reportHandler = new Handler(reportThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REPORT) {
                    // The config is fetched on the report thread before the cycle runs, so a
                    // successful fetch applies to that same cycle.
                    if (!(configLoaded) && configRetries < 10) {
                        if (loadRemoteConfig()) {
                            configLoaded = true;
                        }
                        configRetries++;
                    }
                    reportEvents();
                    if (!stopped.get()) {
                        reportHandler.sendEmptyMessageDelayed(MSG_REPORT, reportInterval);
                    }
                }
            }
        };
        // Runs the first cycle at once instead of waiting reportInterval.
        reportHandler.sendEmptyMessage(MSG_REPORT);
    }

    public void addEvent(String event) {
        // Blank events are ignored and never counted.
        if (FileUtils.isBlank(event)) {
            return;
        }
        int size = queuedBytes.addAndGet(event.getBytes().length);
        eventQueue.offer(event);
        // Example: with the default 16384-byte block, an event that brings the total to 16384 or
        // more forces a cycle.
        if (size >= blockSize) {
            if (!stopped.get()) {
                triggerReport();
            }
        }
    }

    public void triggerReport() {
        // Removing the pending delayed message avoids a second cycle; the forced one reschedules
        // itself as usual.
        reportHandler.removeCallbacksAndMessages(null);
        reportHandler.sendEmptyMessage(MSG_REPORT);
    }

    public void stop() {
        // With queued events, a final cycle is queued before quitting; quitSafely (API 18 and up)
        // still runs messages already due, and older versions sleep 300 ms before a hard quit.
        if (eventQueue.size() > 0) {
            triggerReport();
            stopped.set(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                reportHandler.getLooper().quitSafely();
            } else {
                // 等待最后的上报事件送出
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reportHandler.getLooper().quit();
            }
        } else {
            stopped.set(true);
            reportHandler.getLooper().quit();
        }
        try {
            // Blocks until the looper has ended and the report thread exits.
            reportThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        reportHandler.removeCallbacksAndMessages(null);
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSubSessionId() {
        return subSessionId;
    }
}

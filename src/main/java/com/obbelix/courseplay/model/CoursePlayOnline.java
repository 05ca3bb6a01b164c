/*
 * Runs one live lesson for a student: an HTTP connect request loads the courseware into an ordered
 * list of card pages, a second request restores saved answers, and then the decoded RTC info is
 * used to join the room through the zone SDK. After that, SDK notifications drive the session:
 * they start the video players and the camera, keep an elapsed-time clock, and turn teacher
 * messages into page inserts, page selections, answer marks and test results on the course view.
 * The shared state is cardPages, the serial-to-position map pageIndexMap, currentPaperSn,
 * testStarted and useV2Messages. The expected order is startCourse, then the connect response,
 * then requestTmpData, then enterRoom, then on_connect_notify and setupVideo; when the teacher
 * joins, pages are reset and init data is requested, and the end of that data switches message
 * handling to handleV2Message. release tears everything down once per session, and a later
 * startCourse can begin a new one.
 */
package com.obbelix.courseplay.model;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.pelbetia.ffmpeg.SwScale;
import com.obbelix.app.R;
import com.obbelix.comm_lib.json.JSONFormatException;
import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.courseplay.adapter.CourseWarePagerAdapter;
import com.obbelix.courseplay.util.PageConverter;
import com.obbelix.courseplay.dialog.ScoreDialog;
import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplay.entity.CourseSelectAnswer;
import com.obbelix.courseplay.entity.OptionMsg;
import com.obbelix.courseplay.entity.RtcMsg;
import com.obbelix.courseplay.playback.CoursePlayFragment;
import com.obbelix.courseplay.view.CourseVideoView;
import com.obbelix.courseplay.view.CourseView;
import com.obbelix.courseplay.view.OptionCard;
import com.obbelix.rtc.PenEvent;
import com.obbelix.rtc.zone.VideoPlayer;
import com.obbelix.rtc.zone.ObbelixZoneSdk;
import com.obbelix.rtc.zone.ZoneLog;
import com.obbelix.rtc.zone.ZoneNotifyInterface;
import com.obbelix.student_lib.bean.ConnectRoomBean;
import com.obbelix.student_lib.bean.CourseFileBean;
import com.obbelix.student_lib.bean.CoursePage;
import com.obbelix.student_lib.bean.CourseTmpDataBean;
import com.obbelix.student_lib.bean.CourseWareLiteBean;
import com.obbelix.student_lib.bean.RtcServerInfoBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.util.CourseWareLiteConverter;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;
import com.obbelix.student_lib.widget.LoadingDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePlayOnline {

    private static final String TAG = CoursePlayOnline.class.getSimpleName();

    /**
     * Held weakly, so the session does not keep the Context alive; each use reads get() again, and
     * several paths stop or fall back when it is null.
     */
    private WeakReference<Context> contextRef;
    /**
     * Replaced in startCourse after a release, because releaseResources destroys the current
     * instance.
     */
    private ObbelixZoneSdk zoneSdk;

    private CourseVideoView videoView;
    private CourseView courseView;
    private OptionCard optionCard;
    private String courseId;
    private DataContainerView dataContainer;
    private LoadingDialog loadingDialog;
    private OrientationEventListener orientationListener;
    private Camera camera = null;

    /**
     * Serial (the value of getPageIndex) of the page in focus, not its list position; it is the
     * key into pageIndexMap and is stamped on outgoing pen events.
     */
    private int currentPaperSn = 0;
    /**
     * Last serial handed to a new page; rebuildPageIndex resets it to cardPages.size() - 1 after
     * every change to the list.
     */
    private int pageIdCounter = 0;

    /**
     * Pages taken from the courseware, kept so on_add_user can rebuild cardPages from them when
     * the teacher joins.
     */
    List<CoursePage> coursePages = new LinkedList<>();
    /**
     * Ordered pages shown by courseView; inserts shift later positions, so every change is
     * followed by rebuildPageIndex.
     */
    List<CourseNoteTrack> cardPages = new LinkedList<>();

    /**
     * Maps a page serial to its current position in cardPages; if two pages share a serial, the
     * later position wins because put overwrites.
     */
    HashMap<Integer, Integer> pageIndexMap = new HashMap<>();

    // 课件播放动作回调
    private ICoursePageNumChange pageNumChange;
    private ICourseStatusCallBack statusCallBack;
    private ICourseTimeNotify timeNotify;

    /**
     * Bound to the main looper, so the time ticker and the delayed score-dialog dismissal run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both request handles are kept only so releaseResources can cancel requests still in flight.
     */
    private RequestHandle connectRequest;
    private RequestHandle tmpDataRequest;

    /**
     * False until the teacher sends MSG_V2_TC_RESPONSE_INITDATA_END; it chooses between
     * handleV1Message and handleV2Message and is cleared again when the teacher joins.
     */
    private boolean useV2Messages = false;

    private VideoPlayer teacherPlayer;
    private VideoPlayer studentPlayer;
    private SurfaceView teacherSurface;
    private SurfaceView studentSurface;

    /**
     * Set from the connect response before requestTmpData runs, so enterRoom, sendEnterRoomMessage
     * and the SDK callbacks that read it run after it is set.
     */
    private ConnectRoomBean.DataBean roomData;

    /**
     * Origin of the lesson clock; it is moved by on_connect_notify, by a successful reconnect and
     * by MSG_V2_TIME_TICK messages.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Reschedules itself 1000 ms ahead before doing its work, and keeps doing so until
     * releaseResources removes it. The elapsed milliseconds are formatted in UTC so no local
     * offset is added: 3,725,000 ms gives 01:02:05. timeNotify is called without a null check, so
     * setTimeNotify has to be called before the room connects.
     */
    private Runnable timeTicker = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            long time = System.currentTimeMillis() - startTime;
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.format(date);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hhmmss = formatter.format(date);
            timeNotify.onNotify(hhmmss);
        }
    };

    /**
     * Last display rotation (0..3) used to set up the camera; getDisplayRotation returns it when
     * the Context is gone.
     */
    private int displayRotation = 0;
    /**
     * Filled by restoreSelectAnswers from the saved data and applied to pages once the teacher's
     * init data has ended.
     */
    private List<CourseSelectAnswer> selectAnswers = new LinkedList<>();
    /**
     * While true, any page brought into view is marked finished and the option card is clickable.
     */
    private boolean testStarted = false;
    /**
     * Blocks a second startCourse while a session is active; release clears it.
     */
    private boolean running = false;
    /**
     * Set on MSG_V2_CLASS_END so a later kickout or teacher departure is not reported as an
     * exception.
     */
    private boolean teacherEndCourse = false;
    /**
     * Set by release and cleared by the next startCourse, so release runs once per session.
     */
    private AtomicBoolean released = new AtomicBoolean(false);

    public CoursePlayOnline(Context context, CourseVideoView videoView,
                            CourseView courseView, DataContainerView container, OptionCard optionCard,
                            String courseId) {
        contextRef = new WeakReference<>(context);
        this.videoView = videoView;
        this.teacherSurface = videoView.getVideoTeacher();
        this.studentSurface = videoView.getVideoStudent();
        this.courseView = courseView;
        this.optionCard = optionCard;
        this.courseId = courseId;
        this.dataContainer = container;
        this.loadingDialog = new LoadingDialog(contextRef.get());
        this.zoneSdk = ObbelixZoneSdk.getZoneSdk(contextRef.get());
        // A static flag, so SDK logging is switched on for the whole process and not only for this
        // session.
        ZoneLog.PRINT_LOG = true;
        initVideoViews();
        // The orientation listener is created and enabled here, before any course has started.
        initListeners();
    }

    /**
     * 选定答题卡,并选中答题卡对应答题页
     *
     * @param index
     */
    private void selectPage(int index) {
        // currentPaperSn changes even when the serial is unknown; in that case nothing is shown
        // until a page with that serial exists.
        currentPaperSn = index;
        if (pageIndexMap.containsKey(currentPaperSn)) {
            CourseNoteTrack paper = cardPages.get(pageIndexMap.get(currentPaperSn));
            // A page marked finished but with no student answer reopens when the teacher shows it
            // again.
            if (paper != null && paper.isFinished() && TextUtils.isEmpty(paper.getStudentAnswer())) {
                paper.setFinished(false);
                courseView.refreshPages();
            }
            // During a test, refreshCurrentPage marks the page finished again, so the reopening
            // above only lasts outside a test.
            refreshCurrentPage();
        }
    }

    /**
     * Page numbers are 1-based; a null listener is skipped.
     */
    private void notifyPageChange(int curPageNum, int totPageNum) {
        if (pageNumChange != null) {
            pageNumChange.onChange(curPageNum, totPageNum);
        }
    }

    /**
     * index is a page serial; an unknown serial is ignored. The page is marked finished and
     * uploaded but not synced.
     */
    private void applyPrivateAnswer(int index, int pureAnswer, int studentAnswer) {
        if (pageIndexMap.containsKey(index)) {
            CourseNoteTrack paper = cardPages.get(pageIndexMap.get(index));
            if (paper != null) {
                // pureAnswer carries the pure-answer label and studentAnswer the student's label.
                // onResultVisible reads them back in that order for updateStyles.
                paper.setPureAnswer(OptionCard.labelAt(pureAnswer));
                paper.setStudentAnswer(OptionCard.labelAt(studentAnswer));
                paper.setFinished(true);
                paper.setUploaded(true);
                courseView.refreshPages();
            }
        }
    }

    private void startCamera(SurfaceHolder holder, int orientation) {
        videoView.setStudentVideoStatus(true);
        // Any earlier camera is released before the new open, so this object holds at most one
        // open camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Opens camera id 1 and records the rotation, which onOrientationChanged later compares
        // against.
        camera = Camera.open(1);
        displayRotation = orientation;
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.getSupportedPreviewSizes();
            int frame_width = 320;
            int frame_height = 240;
            // One buffer large enough for a 320x240 frame as sized by SwScale.
            int buffer_size = SwScale.getBufferSize(26, frame_width, frame_height, 1);
            // Only this buffer circulates: onPreviewFrame hands it to the SDK and then queues it
            // again, and Camera drops frames while no buffer is queued.
            final byte[] callbackBuffer = new byte[buffer_size];
            // Maps a display rotation of 0..3 to degrees offset by -90, within 0..270: rotation 0
            // gives 270, 1 gives 0, 2 gives 90, 3 gives 180. The encoder gets the same angle as
            // the preview.
            int orientationFixed = (orientation * 90 + 270) % 360;
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            parameters.setPreviewSize(frame_width, frame_height);
            parameters.setPreviewFrameRate(12);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(orientationFixed);
            // A failure to prepare the encoder is only printed; the preview still starts.
            try {
                zoneSdk.prepareVideoEncoder(orientationFixed, frame_width, frame_height, 12);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.setPreviewDisplay(holder);
            camera.addCallbackBuffer(callbackBuffer);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    zoneSdk.onPreviewFrame(data, camera);
                    camera.addCallbackBuffer(data);
                }
            });
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * msg pageid is a list position, and the new page goes right after it: with 4 pages, pageid 1
     * inserts at position 2, while pageid 3 gives 4 >= 4 and appends.
     */
    private void addQaPage(RtcMsg msg) {
        int indexToInsert = msg.getPageid() + 1;
        CourseNoteTrack paper = new CourseNoteTrack(msg.getUrl(), ++pageIdCounter);
        paper.setPageType(1);
        paper.setRotation(msg.getRot());
        if (indexToInsert >= cardPages.size()) {
            cardPages.add(paper);
        } else {
            cardPages.add(indexToInsert, paper);
        }
        rebuildPageIndex();
        // rebuildPageIndex set pageIdCounter to size - 1, which equals the new page's serial when
        // serials ran 0..n-1 before: with 5 pages the counter is 4, the new page gets 5, the size
        // becomes 6, and currentPaperSn becomes 5.
        currentPaperSn = pageIdCounter;
        courseView.refreshPages();
        refreshCurrentPage();
    }

    /**
     * Starts publishing, then ties the camera to the student surface: surfaceChanged reopens it
     * with the current rotation and surfaceDestroyed releases it. Players created earlier by
     * on_vch_start_play are pointed at the surfaces again.
     */
    private void setupVideo(ConnectRoomBean.DataBean data) {
        zoneSdk.start_video_publish();
        studentSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // startCamera releases any camera already open, so a repeated surfaceChanged does
                // not leave two open.
                startCamera(studentSurface.getHolder(), getDisplayRotation());
            }
        });
        if (teacherPlayer != null) {
            teacherPlayer.setSurfaceHolder(teacherSurface.getHolder());
        }
        if (studentPlayer != null) {
            studentPlayer.setSurfaceHolder(studentSurface.getHolder());
        }
    }

    /**
     * The value is Base64 text holding a JSON array of objects with index, pageid, pure_answer and
     * st_answer. An empty or null value adds nothing. A missing key throws JSONException to
     * requestTmpData, and any items added before that one stay in the list.
     */
    private void restoreSelectAnswers(String answers) throws JSONException {
        if (!TextUtils.isEmpty(answers)) {
            byte[] answerBytes = android.util.Base64.decode(answers, android.util.Base64.DEFAULT);
            String json = new String(answerBytes);
            JSONArray array = new JSONArray(json);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) array.get(i);
                int index = item.getInt("index");
                int pageId = item.getInt("pageid");
                int pureAnswer = item.getInt("pure_answer");
                int studentAnswer = item.getInt("st_answer");
                CourseSelectAnswer answer = new CourseSelectAnswer();
                answer.setIdx(index);
                answer.setPageid(pageId);
                answer.setPureAnswer(pureAnswer);
                answer.setStudentAnswer(studentAnswer);
                selectAnswers.add(answer);
            }
        }
    }

    /**
     * A start only sets the flag. An end clears it, builds one V or X mark per result (a null item
     * leaves its slot null), and marks each matching page uploaded with its pure answer. The score
     * dialog then shows these marks for 3000 ms. For results [right, wrong] the marks are [V, X].
     */
    private void onTestState(boolean state, List<RtcMsg.ResultBean> testResults) {
        if (state) {
            testStarted = true;
        } else {
            testStarted = false;
            ScoreDialog.ExerciseType[] types;
            if (testResults == null || testResults.isEmpty()) {
                types = new ScoreDialog.ExerciseType[0];
            } else {
                int count = testResults.size();
                types = new ScoreDialog.ExerciseType[count];
                boolean refreshPage = false;
                int index = 0;
                for (int i = 0; i < count; i++) {
                    RtcMsg.ResultBean item = testResults.get(i);
                    if (item != null) {
                        if (item.isRight()) {
                            types[i] = ScoreDialog.ExerciseType.V;
                        } else {
                            types[i] = ScoreDialog.ExerciseType.X;
                        }
                        // index ends as the serial of the last non-null result, so that is the
                        // page shown below.
                        index = item.getIdxX();
                        if (pageIndexMap.containsKey(index)) {
                            CourseNoteTrack paper = cardPages.get(pageIndexMap.get(index));
                            if (paper != null) {
                                paper.setUploaded(true);
                                paper.setPureAnswer(OptionCard.labelAt(item.getPure_answer()));
                                refreshPage = true;
                            }
                        }
                    }
                }
                if (refreshPage) {
                    courseView.showPage(pageIndexMap.get(index), index);
                }
            }
            // Without a Context the dialog is skipped, but the flag and the page updates above
            // still apply.
            Context context = contextRef.get();
            if (context != null) {
                final ScoreDialog scoreDialog = new ScoreDialog(context);
                scoreDialog.show();
                scoreDialog.showExerciseTypes(types);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scoreDialog.dismiss();
                    }
                }, 3000);
            }
        }
    }

    /**
     * 设置试卷已答状态
     *
     * @param index
     */
    private void markAnswered(int index) {
        // Marks the page finished only; unlike markAnsweredWithOption, it sets no answer and no
        // synced flag.
        currentPaperSn = index;
        if (pageIndexMap.containsKey(currentPaperSn)) {
            CourseNoteTrack paper = cardPages.get(pageIndexMap.get(currentPaperSn));
            if (paper != null) {
                paper.setFinished(true);
                courseView.refreshPages();
            }
            refreshCurrentPage();
        }
    }

    /**
     * selectOption is an option index, stored as its label through OptionCard.labelAt.
     */
    private void markAnsweredWithOption(int index, int selectOption) {
        currentPaperSn = index;
        if (pageIndexMap.containsKey(currentPaperSn)) {
            CourseNoteTrack paper = cardPages.get(pageIndexMap.get(currentPaperSn));
            if (paper != null) {
                paper.setFinished(true);
                paper.setSynced(true);
                paper.setStudentAnswer(OptionCard.labelAt(selectOption));
                courseView.refreshPages();
            }
            refreshCurrentPage();
        }
    }

    /**
     * Uses the same insert-after-pageid rule and serial handling as addQaPage, but the page has an
     * empty URL and no page type or rotation.
     */
    private void addBlankPage(RtcMsg msg) {
        msg.getMsgType();
        int indexToInsert = msg.getPageid() + 1;
        CourseNoteTrack paper = new CourseNoteTrack("", ++pageIdCounter);
        if (indexToInsert >= cardPages.size()) {
            cardPages.add(paper);
        } else {
            cardPages.add(indexToInsert, paper);
        }
        rebuildPageIndex();
        currentPaperSn = pageIdCounter;
        courseView.refreshPages();
        refreshCurrentPage();
    }

    /**
     * 1. 检查rtcInfo是否为空
     * 2. 对rtcInfo进行base64decode,并将数据转换为字符串
     * 3. 将字符串构造成json
     * 4. 提取json token字段并进行base code decode
     * 5. 构造json:{uid,rid}
     * 6. 设置zonesdk通知回调
     * 7. enter room
     */
    private void enterRoom(ConnectRoomBean.DataBean data) {
        // No RTC info reports code 3 and releases. A JSON failure reports code 4 and releases. A
        // missing Context returns with no callback and no release. An empty token skips room entry
        // without reporting an error, because result stays true.
        String rtcInfo = data.getRtc_info();
        Logger.log(TAG, "enter room rtcInfo=" + rtcInfo);
        boolean result = true;
        if (TextUtils.isEmpty(rtcInfo)) {
            if (statusCallBack != null) {
                statusCallBack.onCourseException(3);
            }
            release();
        } else {
            byte[] rtcInfoBytes = Base64.decode(rtcInfo, Base64.DEFAULT);
            String rtcInfoJson = new String(rtcInfoBytes);
            try {
                Context c = contextRef.get();
                if (c == null) {
                    return;
                }
                RtcServerInfoBean rtcBean = JsonUtils.fromJson(rtcInfoJson, RtcServerInfoBean.class);
                String token = rtcBean.getToken();
                if (!TextUtils.isEmpty(token)) {
                    byte[] tokenBytes = Base64.decode(token, Base64.DEFAULT);
                    // The join payload is the whole decoded RTC info JSON plus the student uid and
                    // room id.
                    JSONObject json = new JSONObject(rtcInfoJson);
                    json.put("uid", data.getUid());
                    json.put("rid", data.getRoomid());
                    // Installed before enter_room, so notifications from the room go to
                    // ZoneSdkCallBack.
                    this.zoneSdk.setZoneNotifyCallback(new ZoneSdkCallBack());
                    try {
                        // Uses the same 320x240 size at 12 fps that startCamera configures.
                        this.zoneSdk.prepareVideoEncoder(displayRotation, 320, 240, 12);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    zoneSdk.enter_room(null, json, tokenBytes);
                    if (contextRef.get() != null) {
                        // Sets the music stream to half of the voice-call maximum using integer
                        // division: a maximum of 5 gives 2.
                        AudioManager audio = (AudioManager) contextRef.get().
                                getSystemService(Context.AUDIO_SERVICE);
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.
                                getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 2, 0);
                    }
                }
            } catch (JSONFormatException e) {
                result = false;
                e.printStackTrace();
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }
            Logger.log(TAG, "enter room result=" + result);
            if (!result) {
                if (statusCallBack != null) {
                    statusCallBack.onCourseException(4);
                }
                release();

            }
        }
    }

    private void copyCurrentPage(RtcMsg msg) {
        int pageId = msg.getPageid();
        int indexToInsert = pageId + 1;
        // pageid must be a valid position in cardPages. The copy shares the source's page URL and
        // rotation but gets a new serial.
        CourseNoteTrack paperToCopy = cardPages.get(pageId);
        CourseNoteTrack paper = new CourseNoteTrack(paperToCopy.getPageUrl(),
                ++pageIdCounter);
        paper.setRotation(paperToCopy.getRotation());
        // The copy goes right after the source and uses the same serial handling as addQaPage.
        if (indexToInsert >= cardPages.size()) {
            cardPages.add(paper);
        } else {
            cardPages.add(indexToInsert, paper);
        }
        rebuildPageIndex();
        currentPaperSn = pageIdCounter;
        courseView.refreshPages();
        refreshCurrentPage();
    }

    /**
     * Room entry waits on this request. Stored answers are read under the key courseId +
     * "_SelectAnswer". Missing data, bad JSON or a failed request each report code 8 and release.
     */
    private void requestTmpData() {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("key", courseId + "_SelectAnswer");
        mapData.put("value", "");
        String url = ApiConfig.buildUrl("getTmpData");
        tmpDataRequest = HttpClient.execute(new JsonRequest(url, mapData,
                new ResponseCallback<CourseTmpDataBean>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(CourseTmpDataBean bean) {
                        CourseTmpDataBean.DataBean data = bean.getData();
                        if (data == null) {
                            if (statusCallBack != null) {
                                statusCallBack.onCourseException(8);
                            }
                            release();
                        } else {
                            try {
                                restoreSelectAnswers(data.getValue());
                                enterRoom(roomData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (statusCallBack != null) {
                                    statusCallBack.onCourseException(8);
                                }
                                release();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onException(String msg) {
                        if (statusCallBack != null) {
                            statusCallBack.onCourseException(8);
                        }
                        release();
                        super.onException(msg);
                    }
                }));
    }

    /**
     * Handled only after the init data has ended. Selection and answer messages address pages by
     * serial (idx), inserts address them by position (pageid), and unknown types are ignored.
     */
    private void handleV2Message(RtcMsg msg) {
        switch (msg.getMsgType()) {
            case RtcMsg.MSG_V2_SHOW_PPT: {
                Logger.log(TAG, "MSG_V2_SHOW_PPT: index=" + msg.getIdx() + " id=" + msg.getPageid());
                int pageIndex = msg.getIdx();
                selectPage(pageIndex);
                break;
            }
            case RtcMsg.MSG_V2_NEW_BLANK: {
                Logger.log(TAG, "MSG_V2_NEW_BLANK");
                addBlankPage(msg);
                break;
            }
            case RtcMsg.MSG_V2_COPY_CUR_PAGE: {
                Logger.log(TAG, "MSG_V2_COPY_CUR_PAGE");
                copyCurrentPage(msg);
                break;
            }
            case RtcMsg.MSG_v2_ADD_QA_PAGE: {
                Logger.log(TAG, "MSG_v2_ADD_QA_PAGE");
                addQaPage(msg);
                break;
            }
            case RtcMsg.MSG_V2_TEST_QUESTION: {
                Logger.log(TAG, "MSG_V2_TEST_QUESTION page index=" + msg.getIdx());
                markAnswered(msg.getIdx());
                break;
            }
            case RtcMsg.MSG_V2_SELECT_ANSWER: {
                Logger.log(TAG, "MSG_V2_SELECT_ANSWER page index=" + msg.getIdx() + " selectOption=" + msg.getSel_opt());
                markAnsweredWithOption(msg.getIdx(), msg.getSel_opt());
                break;
            }
            case RtcMsg.MSG_v2_PRIVATE_ANSWER_INFO: {
                Logger.log(TAG, "MSG_v2_PRIVATE_ANSWER_INFO page index=" + msg.getIdx() + " optPure=" + msg.getOpt_pure() +
                        " optStudent=" + msg.getOpt_student());
                applyPrivateAnswer(msg.getIdx(), msg.getOpt_pure(), msg.getOpt_student());
                break;
            }
            case RtcMsg.MSG_V2_CLASS_END: {
                Logger.log(TAG, "MSG_V2_CLASS_END course id=" + courseId);
                // Set before release, so a later kickout or teacher departure is not reported as
                // an exception.
                teacherEndCourse = true;
                Context context = contextRef.get();
                if (context != null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseEnd(courseId);
                    }
                    // Release runs only while the Context is still alive.
                    release();
                }
                break;
            }
        }
    }

    /**
     * Both video areas start with their video off; on_vch_start_play and startCamera turn them on.
     */
    private void initVideoViews() {
        videoView.setStudentPanelStatus(1);
        videoView.setTeacherPanelStatus(1);
        videoView.setStudentVideoStatus(false);
        videoView.setTeacherVideoStatus(false);
    }

    /**
     * Runs for every message, before the V1/V2 dispatch.
     */
    private void handleStateMessage(RtcMsg msg) {
        switch (msg.getMsgType()) {
            case RtcMsg.MSG_V2_TEST_STATE: {
                Logger.log(TAG, "MSG_V2_TEST_STATE state=" + msg.isState());
                onTestState(msg.isState(), msg.getResult());
                break;
            }
            case RtcMsg.MSG_V2_TIME_TICK: {
                long time = msg.getTime();
                // time is in seconds, and the origin is moved back so the ticker shows the
                // teacher's count: 90 makes the next tick show 00:01:30.
                startTime = System.currentTimeMillis() - time * 1000;
                break;
            }
        }
    }

    private void initListeners() {
        Context context = contextRef.get();
        // With no Context, no listeners are installed at all, including the orientation listener.
        if (context != null) {
            dataContainer.setEmptyRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Refresh and retry both call startCourse, which refuses while a session is
                    // still running.
                    startCourse();
                }
            });
            dataContainer.setRetryActivion(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startCourse();
                }
            });
            courseView.setOptionStatusListener(new CourseView.OptionStatusListener() {

                @Override
                public void onVisible(boolean visible, int value, CourseNoteTrack coursePage) {
                    if (visible) {
                        // value is the option count. A new OptionCardListener is bound to this
                        // page each time the card appears, and it is clickable only while a test
                        // runs.
                        optionCard.setOptionCount(value);
                        optionCard.setVisibility(View.VISIBLE);
                        optionCard.setSelectListener(new OptionCardListener(coursePage));
                        if (testStarted) {
                            optionCard.setOptionCardClickable(true);
                        } else {
                            optionCard.setOptionCardClickable(false);
                        }
                    } else {
                        optionCard.setVisibility(View.GONE);
                        optionCard.setOptionCardClickable(false);
                    }
                }

                @Override
                public void onSelectVisible(boolean visible, CourseNoteTrack coursePage) {
                    if (visible) {
                        // Restores the selection from the stored student label.
                        optionCard.setOption(OptionCard.indexOfLabel(coursePage.getStudentAnswer()));
                    }
                }

                @Override
                public void onResultVisible(boolean visible, CourseNoteTrack coursePage) {
                    if (visible) {
                        // Pure answer first, then the student answer, as the label indexes.
                        optionCard.updateStyles(OptionCard.indexOfLabel(coursePage.getPureAnswer()),
                                OptionCard.indexOfLabel(coursePage.getStudentAnswer()));
                    }
                }
            });
            orientationListener = new OrientationEventListener(context) {

                @Override
                public void onOrientationChanged(int orientation) {
                    // The display rotation is compared, not the raw sensor angle, so the camera
                    // restarts only on a 90-degree step, and only when a camera is open and the
                    // surface exists.
                    int rotation = getDisplayRotation();
                    if (camera != null && displayRotation != rotation &&
                            studentSurface.getHolder().getSurface() != null) {
                        startCamera(studentSurface.getHolder(), rotation);
                    }
                }
            };
            // Disabled by releaseResources and enabled again by startCourse after a release.
            orientationListener.enable();
        }
    }

    /**
     * Until the init data ends, only the _EX insert messages are acted on; selections, answers and
     * class end are ignored. The log texts reuse the V2 names.
     */
    private void handleV1Message(RtcMsg msg) {
        switch (msg.getMsgType()) {
            case RtcMsg.MSG_V2_NEW_BLANK_EX: {
                Logger.log(TAG, "MSG_V2_NEW_BLANK");
                addBlankPage(msg);
                break;
            }
            case RtcMsg.MSG_V2_COPY_CUR_PAGE_EX: {
                Logger.log(TAG, "MSG_V2_COPY_CUR_PAGE");
                copyCurrentPage(msg);
                break;
            }
            case RtcMsg.MSG_v2_ADD_QA_PAGE_EX: {
                Logger.log(TAG, "MSG_v2_ADD_QA_PAGE");
                addQaPage(msg);
                break;
            }

        }
    }

    /**
     * Returns the default display's rotation constant (0..3), or the last camera rotation when the
     * Context is gone.
     */
    private int getDisplayRotation() {
        Context c = contextRef.get();
        if (c == null) {
            return displayRotation;
        }
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    private void refreshCurrentPage() {
        // Does nothing for a serial with no page; otherwise it shows the page and reports a
        // 1-based number: position 2 of 5 pages gives onChange(3, 5).
        if (pageIndexMap.containsKey(currentPaperSn)) {
            int pageIndex = pageIndexMap.get(currentPaperSn);
            CourseNoteTrack page = cardPages.get(pageIndex);
            if (testStarted && page != null) {
                page.setFinished(true);
            }
            courseView.showPage(pageIndex, currentPaperSn);
            notifyPageChange(pageIndex + 1, cardPages.size());
        }
    }

    /**
     * 1. rebuild paper index map
     * 2. set pagesn keep growing
     */
    private void rebuildPageIndex() {
        // Must run after every change to cardPages, because inserts shift the positions of later
        // pages.
        pageIndexMap.clear();
        // Keeps serials increasing across inserts: 6 pages set the counter to 5, so the next page
        // gets 6.
        pageIdCounter = cardPages.size() - 1;
        int i = 0;
        for (CourseNoteTrack paper : cardPages) {
            pageIndexMap.put(paper.getPageIndex(), i++);
        }
    }

    /**
     * 1. send a message to the teacher
     */
    private void sendEnterRoomMessage() {
        // Asks the teacher for init data; it needs roomData, so it runs only after the connect
        // response.
        JSONObject json = new JSONObject();
        try {
            json.put("MsgType", RtcMsg.MSG_v2_ST_REQUEST_INITDATA);
            json.put("fromid", roomData.getUid());
            json.put("toid", roomData.getTid());
            String msg = json.toString();
            if (!TextUtils.isEmpty(msg)) {
                // Sent only to the teacher's uid, with param 1.
                zoneSdk.send_message(roomData.getTid(), 1, msg.getBytes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1. after restore courseware, mark each page as answered
     */
    private void applySelectAnswers() {
        for (CourseSelectAnswer item : selectAnswers) {
            // getIdx is used here directly as a list position, not through pageIndexMap.
            CourseNoteTrack paper = cardPages.get(item.getIdx());
            if (paper != null) {
                paper.setPureAnswer(OptionCard.labelAt(item.getPureAnswer()));
                paper.setStudentAnswer(OptionCard.labelAt(item.getStudentAnswer()));
                paper.setFinished(true);
                paper.setSynced(true);
                paper.setUploaded(true);
            }
        }
    }

    private void releaseResources() {
        // The camera is stopped before the room is left. The SDK is destroyed, which is why
        // startCourse fetches a new one after a release.
        running = false;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        HttpClient.cancel(connectRequest);
        HttpClient.cancel(tmpDataRequest);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        courseView.stopNotes();
        if (roomData != null) {
            // Both players are stopped only when room data exists, which means the connect
            // response succeeded.
            zoneSdk.stop_video_player(roomData.getTid());
        }
        if (roomData != null) {
            zoneSdk.stop_video_player(roomData.getUid());
        }
        zoneSdk.leave_room();
        zoneSdk.destory();
        handler.removeCallbacks(timeTicker);
    }

    // public method system start here
    public void startCourse() {
        // A second start while one is running reports code 0 and changes nothing.
        if (running) {
            if (statusCallBack != null) {
                statusCallBack.onCourseException(0);
            }
            return;
        }
        running = true;
        // A start after release (a retry after a failure) takes a new SDK, as release destroyed
        // the old one, and the new session is released in its turn.
        if (released.getAndSet(false)) {
            zoneSdk = ObbelixZoneSdk.getZoneSdk(contextRef.get());
            if (orientationListener != null) {
                orientationListener.enable();
            }
        }
        // Device info from the SDK is sent as rtc_sdk_data with the course id.
        String deviceInfo = ObbelixZoneSdk.getDeviceInfo(contextRef.get());
        String SERVER_URL = ApiConfig.buildUrl("connectClassRoom");
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("course_id", courseId);
        mapData.put("rtc_sdk_data", deviceInfo);
        connectRequest = HttpClient.execute(new JsonRequest(SERVER_URL, mapData, new ResponseCallback<ConnectRoomBean>() {

            @Override
            public void onStart() {
                Logger.log(TAG, "startCourse course id=" + courseId);
                // Any dialog already showing is dismissed before the loading message is shown.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.showMessage("开始进入教室");
                if (statusCallBack != null) {
                    statusCallBack.onCourseStart();
                }
            }

            @Override
            public void onResponse(ConnectRoomBean bean) {
                // Every failure below reports code 0 and releases, so a retry begins from a
                // released state.
                if (contextRef.get() == null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                int code = bean.getStatusCode();
                // These two status codes end the attempt like the other checks in this method.
                if (code == 122 || code == 810) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                // 校验SurfaceView
                if (teacherSurface == null || studentSurface == null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                ConnectRoomBean.DataBean data = bean.getData();
                if (data == null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                CourseFileBean.DataBean.CoursewareBean courseFile = data.getCouserware_info();
                if (courseFile == null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                CourseWareLiteBean courseWare = CourseWareLiteConverter.toLiteBean(courseFile);
                if (courseWare == null) {
                    if (statusCallBack != null) {
                        statusCallBack.onCourseException(0);
                    }
                    release();
                    return;
                }
                Logger.log(TAG, "connect room success");

                // 1. fetch all original pages and transform to card pages
                coursePages = courseWare.getAllPages();
                cardPages = PageConverter.fromCoursePages(coursePages);

                // 2. rebuild index map
                rebuildPageIndex();
                courseView.setPages(cardPages);
                notifyPageChange(1, cardPages.size());

                // 3. save room data and set room id to course view
                roomData = data;
                courseView.setRoomId(roomData.getRoomid());

                // 4. 请求答案数据,并进入房间
                requestTmpData();

            }

            @Override
            public void onFinish() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onException(String msg) {
                Logger.log(TAG, "connect room exception");
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (statusCallBack != null) {
                    statusCallBack.onCourseException(2);
                }
                dataContainer.showError();
                release();
            }
        }));
    }

    public void setAskQuestionListener(CourseWarePagerAdapter.OnAskClickListener listener) {
        courseView.setAskQuestionOnClickListener(listener);
    }

    public void setPageNumChangeListener(ICoursePageNumChange pageNumChange) {
        this.pageNumChange = pageNumChange;
    }

    public void setStatusCallBack(ICourseStatusCallBack callBack) {
        statusCallBack = callBack;
    }

    public void setTimeNotify(ICourseTimeNotify timeNotify) {
        this.timeNotify = timeNotify;
    }

    public void release() {
        // A check without the lock, then a second check inside synchronized, so concurrent calls
        // run releaseResources at most once per session.
        if (released.get()) {
            return;
        }
        synchronized (released) {
            if (released.get()) {
                return;
            }
            running = false;
            releaseResources();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Removes the cached entry stored under the playback fragment's simple class name.
            DataCache.getInstance().remove(CoursePlayFragment.class.getSimpleName());
            // Set last, so a failure inside the teardown leaves release able to run again.
            released.set(true);
        }
    }

    public void pushStudentPenEvent(PenEvent event) {
        // Stamps the page in focus, sends the event through the SDK and draws it locally.
        event.paperSn = currentPaperSn;
        zoneSdk.send_pen_data(event);
        courseView.pushPenEvent(event);
    }

    /**
     * 课件播放动作回调接口
     */
    public interface ICoursePageNumChange {

        /**
         * 修改了当前播放课件页码
         *
         * @param num
         * @param totalNum
         */
        void onChange(int num, int totalNum);
    }

    /**
     * The codes passed to onCourseException are: 0 for a refused start or a bad connect response,
     * 1 for a disconnect or video error, 2 for a failed connect request, 3 for missing RTC info, 4
     * for unreadable RTC info, 6 for a kickout, 7 for the teacher leaving, and 8 for saved-answer
     * failures.
     */
    public interface ICourseStatusCallBack {

        void onCourseStart();

        void onCourseException(int code);

        /**
         * 课程结束
         */
        void onCourseEnd(String courseId);

    }

    public interface ICourseTimeNotify {

        void onNotify(String time);
    }

    /**
     * Receives the zone SDK's notifications once enterRoom has installed it; the microphone, size,
     * state and error notices are only logged.
     */
    private class ZoneSdkCallBack implements ZoneNotifyInterface {

        @Override
        public void on_open_local_mic_notify() {
            Logger.log(TAG, "on_open_local_mic_notify");
        }

        @Override
        public void on_close_local_mic_notify() {
            Logger.log(TAG, "on_close_local_mic_notify");
        }

        @Override
        public void on_open_remote_mic_notify(int uid) {
            Logger.log(TAG, "on_open_remote_mic_notify");
        }

        @Override
        public void on_close_remote_mic_notify(int uid) {
            Logger.log(TAG, "on_close_remote_mic_notify");
        }

        @Override
        public void on_vch_connect_notify(int res) {
            Logger.log(TAG, "on_vch_connect_notify:connect video server result=" + res);
            // A failure shows a toast and the error view but does not release the session.
            if (res == 0) {
                UiUtils.showToast("连接视频服务成功");
            } else {
                UiUtils.showToast("连接视频服务失败");
                dataContainer.showError();
            }

        }

        @Override
        public void on_connect_notify(int res, int res1, int res2) {
            Logger.log(TAG, "on_connect_notify");
            // res 0 starts the clock; setupVideo runs whatever the result.
            if (res == 0) {
                startTime = System.currentTimeMillis();
                // Calling run directly notifies 00:00:00 at once and schedules the following
                // ticks.
                timeTicker.run();
            }
            setupVideo(roomData);

        }

        @Override
        public void on_disconnect_notify() {
            Logger.log(TAG, "on_disconnect_notify");
            // Reports code 1, releases and then shows the error view.
            if (statusCallBack != null) {
                statusCallBack.onCourseException(1);
            }
            release();
            dataContainer.showError();
        }

        @Override
        public void on_reconnect_notify(int result) {
            Logger.log(TAG, "on_reconnect_notify");
            // A successful reconnect restarts the clock from zero.
            if (result == 0) {
                startTime = System.currentTimeMillis();
            }
            UiUtils.showToastRes(R.string.rtc_network_reconnect);
        }

        @Override
        public void on_vch_error_notify(int res) {
            Logger.log(TAG, "on_vch_error_notify res=" + res);
            if (statusCallBack != null) {
                statusCallBack.onCourseException(1);
            }
            release();
            dataContainer.showError();
        }

        @Override
        public void on_vch_start_play(int uid) {
            Logger.log(TAG, "on_vch_start_play uid=" + uid);
            Context c = contextRef.get();
            if (c == null) {
                return;
            }
            int tid = roomData.getTid();
            int stuid = roomData.getUid();
            // The teacher's uid gets the teacher player and a course_success event; the student's
            // own uid gets the local player; any other uid is ignored.
            if (uid == tid) {
                teacherPlayer = new VideoPlayer();
                teacherPlayer.setSurfaceHolder(teacherSurface.getHolder());
                zoneSdk.start_video_player(uid, teacherPlayer);
                videoView.setTeacherVideoStatus(true);
                // add course success event after startr video palyer
                UserEvent event = new UserEvent("course_success");
                event.addEventArgs("course_id", courseId);
                ReportManager.addEvent(event);
            } else if (uid == stuid) {
                studentPlayer = new VideoPlayer();
                studentPlayer.setSurfaceHolder(studentSurface.getHolder());
                zoneSdk.start_video_player(uid, studentPlayer);
                videoView.setStudentVideoStatus(true);
            }
        }

        @Override
        public void on_vch_stop_play(int uid) {
            Logger.log(TAG, "on_vch_stop_play uid=" + uid);
            zoneSdk.stop_video_player(uid);
        }

        @Override
        public void on_vch_publish_notify(int res) {
            Logger.log(TAG, "on_vch_publish_notify");
            // Without a surface the camera waits for surfaceChanged, which starts it.
            if (studentSurface.getHolder().getSurface() != null) {
                startCamera(studentSurface.getHolder(), getDisplayRotation());
            }
        }

        @Override
        public void on_vch_video_size(int width, int height, int rotateAngle) {

        }

        @Override
        public void on_vch_state(int res) {
        }

        @Override
        public void on_publish_notify(byte[] msg) {
            Logger.log(TAG, "on_publish_notify");
        }

        @Override
        public void on_add_user(int uid, int res, byte[] msg) {
            Logger.log(TAG, "on_add_user user id:" + uid);
            // When the teacher joins, the session drops back to V1 messages and rebuilds the pages
            // from the courseware, discarding inserted pages and marks, before requesting init
            // data again.
            if (uid == roomData.getTid()) {
                // 老师加入房间
                useV2Messages = false;
                cardPages = PageConverter.fromCoursePages(coursePages);
                courseView.setPages(cardPages);
                rebuildPageIndex();
                courseView.refreshPages();
                sendEnterRoomMessage();
                UiUtils.showToastRes(R.string.rtc_teacher_enter_room);
            }
        }

        @Override
        public void on_del_user(int uid) {
            Logger.log(TAG, "on_del_user user id:" + uid + " mIsTeacherEndCourse=" + teacherEndCourse);
            // A teacher departure after class end is ignored; otherwise code 7 is reported and the
            // session is not released.
            if (!teacherEndCourse && uid == roomData.getTid()) {
                if (statusCallBack != null) {
                    statusCallBack.onCourseException(7);
                }
            }
        }

        @Override
        public void on_message(int src, int dst, int param, byte[] data) {
            String messageTxt = new String(data);
            try {
                RtcMsg msg = JsonUtils.fromJson(messageTxt, RtcMsg.class);
                int msgType = msg.getMsgType();

                // 处理答题处理状态信息
                handleStateMessage(msg);

                // The switch happens before dispatch, so the end message itself goes to
                // handleV2Message, and the restored answers are applied on top of the pages the
                // teacher sent.
                if (msgType == RtcMsg.MSG_V2_TC_RESPONSE_INITDATA_END) {
                    applySelectAnswers();
                    useV2Messages = true;
                }
                if (!useV2Messages) {
                    handleV1Message(msg);
                } else {
                    handleV2Message(msg);
                }
            } catch (JSONFormatException e) {
                // A message that does not parse is dropped.
                e.printStackTrace();
            }
        }

        @Override
        public void on_mic_queue_notify(int[] data) {
            Logger.log(TAG, "on_mic_queue_notify");
        }

        @Override
        public void on_state_info(String body) {
            Logger.log(TAG, "on_state_info:" + body);
        }

        @Override
        public void on_error(int severity) {
            Logger.log(TAG, "on_error code=" + severity);
        }

        @Override
        public void on_ctrl_notify(int dst_uid, int oper_type) {
            Logger.log(TAG, "on_ctrl_notify dst_uid＝" + dst_uid + " oper_type" + oper_type);

        }

        @Override
        public void on_kickout_notify(int data) {
            Logger.log(TAG, "on_kickout_notify data=" + data + " mIsTeacherEndCourse=" + teacherEndCourse);
            // After class end a kickout is only logged; otherwise it reports code 6 and releases.
            if (!teacherEndCourse) {
                if (statusCallBack != null) {
                    statusCallBack.onCourseException(6);
                }
                release();
            }
        }

        @Override
        public void on_pen_event(PenEvent event) {
            // Remote pen events are drawn without changing currentPaperSn.
            courseView.pushPenEvent(event);
        }

    }

    /**
     * Bound to a single page each time the option card appears, so clicks go to the page that was
     * visible then.
     */
    private class OptionCardListener implements OptionCard.OptionClickListener {

        CourseNoteTrack coursePage;

        OptionCardListener(CourseNoteTrack coursePage) {
            this.coursePage = coursePage;
        }

        @Override
        public void onClick(OptionCard optionCard, int index) {
            // Sends the serial as idx, the list position as pageid, and the chosen option index,
            // with destination 0 and param 0.
            if (zoneSdk != null) {
                OptionMsg msg = new OptionMsg();
                msg.setIdx(coursePage.getPageIndex());
                msg.setPageid(pageIndexMap.get(coursePage.getPageIndex()));
                msg.setSel_opt(index);
                msg.setUrl(coursePage.getPageUrl());
                zoneSdk.send_message(0, 0, msg.toJsonStr().getBytes());
            }

            coursePage.setSynced(true);

            // The page is marked synced and finished, and the chosen label becomes both the pure
            // and the student answer.
            coursePage.setFinished(true);
            coursePage.setPureAnswer(OptionCard.labelAt(index));
            coursePage.setStudentAnswer(OptionCard.labelAt(index));
            courseView.refreshPages();
            refreshCurrentPage();
        }
    }

}

/*
 * Plays an H5 courseware page inside an X5 web view and carries messages both ways between native
 * code and that page. Native commands are strings that call window.xbj_bridge.sendMessage, and
 * they run through executeJavascript. The page calls back through JsBridge, whose methods post
 * Messages to PlayerHandler, and the handler then calls the view and its PlayerListener. In
 * courseware mode each loadUrl starts a 30-second timer. The first timeout asks
 * CourseWareUrlListener for a new URL, and a later timeout shows the retry layout; results come
 * back through handleCourseWareUrl or onWareUrlError. After release, JavaScript calls and bridge
 * messages are dropped.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.json.JSONFormatException;
import com.obbelix.comm_lib.json.JsonUtil;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.comm_lib.util.StringUtils;
import com.obbelix.courseplay.entity.RtcMsg;
import com.obbelix.courseplay.listener.PlayerListener;
import com.obbelix.courseplay.model.PlayerAddResp;
import com.obbelix.courseplay.model.PlayerChangeResp;
import com.obbelix.courseplay.model.PlayerFinishResp;
import com.obbelix.courseplay.model.SchemeExecutor;
import com.obbelix.courseplay.util.PlayUrlBuilder;
import com.obbelix.res.R;
import com.obbelix.rtc.PenEvent;
import com.obbelix.student_lib.bean.CourseWareUrlBean;
import com.obbelix.student_lib.log.LogRecorder;
import com.obbelix.student_lib.track.TrackManager;
import com.obbelix.student_lib.util.DeviceUtils;
import com.obbelix.student_lib.util.ToastUtils;
import com.obbelix.student_lib.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件视图 课件播放模块 对H5页面操作的各种封装 课件加载逻辑
 */
public class CoursePlayerView extends FrameLayout {
    /**
     * Time in milliseconds (30,000) that a courseware load may take before the countdown's
     * onFinish runs processLoadError; an init callback from the page must arrive first to cancel
     * it.
     */
    public static final int LOAD_TIMEOUT_MS = 30 * 1000;
    /**
     * The four MSG_ codes are only matched inside PlayerHandler.handleMessage, so any new code
     * needs a case there too.
     */
    private static final int MSG_PLAYER_INIT = 0;
    private static final int MSG_PAGE_CHANGE = 1;
    private static final int MSG_REPLAY_BEGIN = 2;
    /**
     * The player type value that switches on the load timer, the retry layout and the loadSuccess
     * bookkeeping; every other type skips them.
     */
    private static final int PLAYER_TYPE_COURSEWARE = 3;
    /**
     * Every native-to-page command is this prefix followed by "('COMMAND', args...)"; the
     * "javascript:" scheme lets the same string go through loadUrl on older systems.
     */
    private static final String JS_BRIDGE_PREFIX = "javascript:window.xbj_bridge.sendMessage";
    private static final int MSG_PLAYER_EVENT = 4;

    private static final String TAG = CoursePlayerView.class.getSimpleName();

    private X5WebView webView;

    private PlayerListener playerListener;
    private Context context;
    private ViewLoading loadingView;
    private PlayerHandler handler;
    /**
     * Set once in release and never cleared; executeJavascript, handleCourseWareUrl and
     * onWareUrlError check it and do nothing afterwards.
     */
    private boolean released = false;
    /**
     * Starts at 0, so timeout and retry handling stay off until setPlayerType(3) or a successful
     * handleCourseWareUrl.
     */
    private int playerType;
    private String courseId = "88888888";
    private CountDownTimer loadTimer;
    /**
     * Counts courseware loads and is never reset. In processLoadError, 1 means the first load
     * timed out and a new URL is requested, and more than 1 shows the retry layout.
     */
    private int loadCount;
    private CourseWareUrlListener courseWareUrlListener;
    private long cwId = 0;
    private int roomId = 0;
    /**
     * Set true only when the page reports init in courseware mode; after that, late URL results
     * and URL errors are ignored. Nothing resets it.
     */
    private AtomicBoolean loadSuccess = new AtomicBoolean();
    private View retryLayout;//网络失败重试页面
    private View retryButton;

    public CoursePlayerView(Context context) {
        this(context, null);
    }

    public CoursePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CoursePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Created before the web view is set up, so bridge callbacks always have a handler to post
        // to. The no-argument Handler binds to the looper of the thread that builds this view.
        handler = new PlayerHandler(this);
        View view = View.inflate(context, R.layout.view_dynamic_courseware, this);
        // The inflated layout must hold an X5WebView with this id, or the cast fails while the
        // view is being built.
        webView = (X5WebView) view.findViewById(R.id.courseware_webview);
        loadingView = (ViewLoading) view.findViewById(R.id.view_player_loading);
        initWebView();
        retryLayout = view.findViewById(R.id.ll_retry_parent);
        retryButton = view.findViewById(R.id.btn_retry);
        // A retry asks the host for a fresh URL, shows loading and hides the retry layout.
        // loadCount is not reset, so if the next load also times out the retry layout comes back
        // at once.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCourseWareUrl(true);
                showLoading();
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initWebView() {
        // The page reaches the JsBridge methods under the global name "android", so both sides
        // must keep this name the same.
        webView.addJavascriptInterface(new JsBridge(), "android");
        // Lets courseware audio and video start without a tap from the user.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // setWebContentsDebuggingEnabled exists only from API 19, so the call is guarded.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogRecorder.record(TAG, "shouldOverrideUrlLoading url=" + url);
                boolean rtn = false;
                SchemeExecutor executor = SchemeExecutor.findSchemeExecutor(url);
                if (executor != null) {
                    executor.execute(CoursePlayerView.this);
                    rtn = true;
                } else {
                    if (!url.contains("xbj_bridge://")) {
                        rtn = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        rtn = true;
                    }
                }
                return rtn;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogRecorder.record(TAG, "onPageStarted url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogRecorder.record(TAG, "onPageFinished url=" + url);
            }

            // Load errors are only logged. They neither cancel the timer nor show the retry
            // layout, so in courseware mode a failed load shows up only through the timeout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.error(TAG, "onReceivedError() 111 called with: webView = [" + view
                    + "], errorCode = [" + errorCode + "], description = [" + description
                    + "], failingUrl = [" + failingUrl + "]");
                LogRecorder.record(TAG, "onReceivedError1 errorCode=" + errorCode + "；description=" + description
                    + "；failingUrl=" + failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(view, webResourceRequest, webResourceError);
                Logger.error(TAG, "onReceivedError() 222 called with: webView = [" + view
                    + "], webResourceRequest = [" + webResourceRequest + "], webResourceError = ["
                    + webResourceError + "]");
                // Both objects are read for the log line, so it is written only when neither is
                // null.
                if (webResourceRequest != null && webResourceError != null) {
                    LogRecorder.record(TAG,
                        "onReceivedError2 errorCode=" + webResourceError.getErrorCode()
                            + "；description=" + webResourceError.getDescription() + "；failingUrl="
                            + webResourceRequest.getUrl());
                }
            }
        });
    }

    /**
     * 页面回调接口
     */
    public class JsBridge {
        /**
         * 播放器初始化完成回调
         *
         * @param result 结果
         */
        @JavascriptInterface
        public void SEND_PLAYER_INIT(final String result) {
            // A null or empty payload is ignored. The JSON is parsed into PlayerFinishResp, and
            // page counts and the slide id go into a Bundle for PlayerHandler, so view work
            // happens on the handler's thread and not here. If parsing fails the error is only
            // printed, no init message is posted, and in courseware mode the load timer will fire
            // later.
            if (!StringUtils.isNotEmpty(result)) {
                return;
            }
            try {
                LogRecorder.record(TAG, "Player SEND_PLAYER_INIT : " + result);
                PlayerFinishResp resp = JsonUtil.fromJson(result, PlayerFinishResp.class);
                if (resp != null) {
                    Bundle bundle = new Bundle();
                    Message message = new Message();
                    message.what = MSG_PLAYER_INIT;

                    // These Bundle keys must match the ones PlayerHandler.handleMessage reads.
                    bundle.putInt("totalPage", resp.getTotalPage());
                    bundle.putInt("currPage", resp.getActivePage());
                    bundle.putString("slideId", resp.getSlideId());
                    message.setData(bundle);
                    postHandlerMessage(message);
                }
            } catch (JSONFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 页面翻页回调
         *
         * @param result 数据
         */
        @JavascriptInterface
        public void SEND_PLAYER_PAGE(String result) {
            if (!StringUtils.isNotEmpty(result)) {
                return;
            }
            try {
                LogRecorder.record(TAG, "Player SEND_PLAYER_PAGE : " + result);
                PlayerChangeResp resp = JsonUtil.fromJson(result, PlayerChangeResp.class);
                if (resp != null) {
                    String traceId = resp.getTrace_id();
                    // The page's trace index is increased by one before tracking, as handleRtcMsg
                    // also does; trace_index 4 is posted as 5.
                    int traceIndex = resp.getTrace_index() + 1;
                    // postTrack drops the event when the trace id is blank, but the page-change
                    // message below is still posted.
                    postTrack(traceId, traceIndex, "SEND_PLAYER_PAGE", result);
                    Bundle bundle = new Bundle();
                    Message message = new Message();
                    message.what = MSG_PAGE_CHANGE;
                    bundle.putInt("totalPage", resp.getTotalPage());
                    bundle.putInt("currPage", resp.getActivePage());
                    bundle.putString("slideId", resp.getSlideId());
                    message.setData(bundle);
                    postHandlerMessage(message);
                }
            } catch (JSONFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 页面添加完成回调
         *
         * @param result 结果
         */
        @JavascriptInterface
        public void SEND_PLAYER_FINISHIADD(String result) {
            // Only records tracking for an added page; no handler message is sent and no listener
            // is called.
            if (!StringUtils.isNotEmpty(result)) {
                return;
            }
            try {
                LogRecorder.record(TAG, "Player SEND_PLAYER_FINISHIADD : " + result);
                PlayerAddResp resp = JsonUtil.fromJson(result, PlayerAddResp.class);
                if (resp != null) {
                    String traceId = resp.getTrace_id();
                    int traceIndex = resp.getTrace_index() + 1;
                    postTrack(traceId, traceIndex, "SEND_PLAYER_FINISHIADD", result);
                }
            } catch (JSONFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 回显播放开始
         */
        @JavascriptInterface
        public void SEND_REPLAY_BEGIN() {
            // Carries no payload. The handler hides loading and notifies the listener, but this
            // path neither cancels the load timer nor sets loadSuccess.
            LogRecorder.record(TAG, "Player SEND_REPLAY_BEGIN");
            Message message = new Message();
            message.what = MSG_REPLAY_BEGIN;
            postHandlerMessage(message);
        }

        /**
         * 播放器各种事件通知
         *
         * @param obj event
         */
        @JavascriptInterface
        public void SEND_PLAYER_EVENT(String obj) {
            // The raw string is passed through unparsed and may be null; the listener receives it
            // as it is.
            Logger.debug(TAG, "Player SEND_PLAYER_EVENT resp=" + obj);
            LogRecorder.record(TAG, "Player SEND_PLAYER_EVENT : " + obj);
            Message message = new Message();
            message.what = MSG_PLAYER_EVENT;
            message.obj = obj;
            postHandlerMessage(message);
        }

    }

    /**
     * Static, and holding the view through a WeakReference, so queued messages do not keep the
     * view alive. Messages that arrive after the view is collected are dropped.
     */
    public static class PlayerHandler extends Handler {
        WeakReference<CoursePlayerView> viewRef;

        public PlayerHandler(CoursePlayerView view) {
            viewRef = new WeakReference<CoursePlayerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.getData creates an empty Bundle when none was set. So for REPLAY_BEGIN and
            // PLAYER_EVENT the pages read as 0 and slideId becomes null, not the empty string.
            int totalPage = 0;
            int currPage = 0;
            String slideId = "";
            CoursePlayerView view = viewRef.get();
            if (view != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    totalPage = bundle.getInt("totalPage", 0);
                    currPage = bundle.getInt("currPage", 0);
                    slideId = bundle.getString("slideId");
                }

                switch (msg.what) {
                    // The timer is cancelled and success is marked before anything else, so a
                    // timeout cannot later show the retry layout. The listener then gets the same
                    // page values twice: once as init and once as a page change.
                    case MSG_PLAYER_INIT:
                        view.processLoadSuccess();
                        view.hideLoading();
                        view.onPlayerInitSuccess(totalPage, currPage, slideId);
                        view.onPageSelected(totalPage, currPage, slideId);
                        break;
                    case MSG_PAGE_CHANGE:
                        view.onPageSelected(totalPage, currPage, slideId);
                        break;
                    case MSG_REPLAY_BEGIN:
                        view.hideLoading();
                        view.onPlayerReplay();
                        break;
                    case MSG_PLAYER_EVENT:
                        // Only SEND_PLAYER_EVENT puts a String in obj, so the cast matches that
                        // sender.
                        String result = (String) msg.obj;
                        view.onPlayerEvent(result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Used in the tracking order id and as course_id in the track parameters.
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Only sent as cw_id in the track parameters.
     */
    public void setCwId(long cwId) {
        this.cwId = cwId;
    }

    /**
     * Passed to TrackManager with every tracked event.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * onCourseWareUrl asks the host to fetch the courseware URL. The public methods that take the
     * result are handleCourseWareUrl and onWareUrlError.
     */
    public interface CourseWareUrlListener {
        void onCourseWareUrl();
    }

    /**
     * 设置获取课件URL的监听
     */
    public void setCourseWareUrlListener(CourseWareUrlListener courseWareUrlListener) {
        this.courseWareUrlListener = courseWareUrlListener;
    }

    /**
     * 加载备课或者加载课件
     *
     * @param url url
     */
    public void loadUrl(String url) {
        // Loading is shown for any player type. Only in courseware mode is the load counted, the
        // timer restarted and the retry layout hidden.
        Logger.debug(TAG, "loadUrl url=" + url);
        LogRecorder.record(TAG, "Player loadUrl:" + url);
        showLoading();
        if (webView != null) {
            webView.loadUrl(url);
        }
        if (playerType == PLAYER_TYPE_COURSEWARE) {
            loadCount++;
            startLoadTimer();
            retryLayout.setVisibility(GONE);
        }
    }

    /**
     * Any running timer is cancelled first, so at most one countdown is pending. Ticks are ignored
     * and only onFinish matters. CountDownTimer callbacks run on the looper of the thread that
     * created the timer.
     */
    private void startLoadTimer() {
        cancelTimer();
        loadTimer = new CountDownTimer(LOAD_TIMEOUT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug(TAG, "onFinish()");
                processLoadError();
            }
        };
        loadTimer.start();
    }

    /**
     * Only acts in courseware mode. For example, the first load times out with loadCount 1, so
     * loading stays on and a new URL is requested; if the reloaded page also times out, loadCount
     * is 2 and the retry layout replaces the spinner.
     */
    private void processLoadError() {
        if (playerType == PLAYER_TYPE_COURSEWARE) {
            cancelTimer();

            Logger.debug(TAG, "processLoadError() called loadCount: " + loadCount);
            if (loadCount > 1) {
                retryLayout.setVisibility(VISIBLE);
                hideLoading();
            } else {
                if (loadCount == 1) {
                    showLoading();
                    retryLayout.setVisibility(GONE);
                    requestCourseWareUrl(false);
                }
            }
        }
    }

    /**
     * Called from the handler when the page reports init. Outside courseware mode it does nothing,
     * so loadSuccess stays false there.
     */
    private void processLoadSuccess() {
        Logger.debug(TAG, "processLoadSuccess() called, thread: " + Thread.currentThread().getName());
        if (playerType == PLAYER_TYPE_COURSEWARE) {
            cancelTimer();
            loadSuccess.set(true);
            retryLayout.setVisibility(GONE);
        }
    }

    /**
     * Clearing the field makes a second call a no-op and lets startLoadTimer create a fresh timer.
     */
    private void cancelTimer() {
        Logger.debug(TAG, "cancelTimer() called");
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    // handle Pen event

    /**
     * 点和线的处理 发送画点的命令，坐标，颜色等到H5
     *
     * @param event   PenEvent数据
     * @param curPage 当前页面
     */
    public void sendPenPoint(PenEvent event, int curPage) {
        // Bits 6-7 of pressure give a status from 0 to 3. Status 2 is dropped, and 0 is sent as 4
        // so the page sees one start state. For example, pressure 0x40 gives 1, and reserve 0x2A
        // gives color 10 and role 1. All arguments are sent as single-quoted strings.
        int penStatus = getPenStatus(event.pressure);
        if (penStatus == 0 || penStatus == 1
            || penStatus == 3) {
            if (penStatus == 0) {
                // 发送到H5之前，起点状态统一为4
                penStatus = 4;
            }
            String msg = JS_BRIDGE_PREFIX + "('HANDLE_POINT','" + getColor(event.reserve) + "','"
                + penStatus + "','" + getRole(event.reserve) + "','" + event.x1 + "','" + event.y1
                + "','" + event.x2 + "','" + event.y2 + "','" + curPage + "')";
            executeJavascript(msg);
        }
    }

    /**
     * 遍历给定的所有坐标数据，发送到H5，去掉无用的起始点数据。
     *
     * @param events 坐标集合
     * @param pageNum 当前页数
     */
    public void sendPenPoints(List<PenEvent> events, int pageNum) {
        // Sends many events in one HANDLE_POINT_ARRAY call. A status-0 event is kept, as status 4,
        // only when both x2 and y2 are 0; other status-0 events are skipped. Status 2 is kept
        // here, unlike in sendPenPoint. An event whose JSON put fails is left out, and an empty
        // list sends nothing.
        JSONArray array = new JSONArray();
        for (int i = 0; i < events.size(); i++) {
            JSONObject object = new JSONObject();
            PenEvent event = events.get(i);

            int penStatus = getPenStatus(event.pressure);
            int color = getColor(event.reserve);
            int role = getRole(event.reserve);
            int x1 = event.x1;
            int y1 = event.y1;
            int x2 = event.x2;
            int y2 = event.y2;
            if (penStatus == 0) {
                if (x2 == 0 && y2 == 0) {
                    penStatus = 4;
                } else {
                    continue;
                }
            }
            try {
                object.put("pageNum", pageNum);
                object.put("color", color);
                object.put("penStatus", penStatus);
                object.put("role", role);
                object.put("x1", x1);
                object.put("y1", y1);
                object.put("x2", x2);
                object.put("y2", y2);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (array != null && array.length() > 0) {
            // The whole array goes to the page as one string argument inside single quotes.
            String msg = JS_BRIDGE_PREFIX + "('HANDLE_POINT_ARRAY','" + array.toString() + "')";
            executeJavascript(msg);
        }
    }

    // handle rtcmsg event

    /**
     * 新建空白页面
     */
    private void sendNewSlide(String traceJson, int pageNum) {
        // JSONObject.quote escapes the trace JSON and wraps it in double quotes. The image URL and
        // rotation slots are sent empty, which marks a blank slide.
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_NEW_SLIDE'," + JSONObject.quote(traceJson) + ",'" + pageNum
            + "','','')";
        executeJavascript(msg);
    }

    /**
     * 新建页面，基于图片新建
     */
    private void sendNewSlideWithUrl(String traceJson, int pageNum, String url, int rot) {
        // Same command as sendNewSlide, but with a quoted image URL and the rotation filled in, so
        // the page builds the slide from that image.
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_NEW_SLIDE'," + JSONObject.quote(traceJson) + ",'" + pageNum + "',"
            + JSONObject.quote(url) + ",'" + rot + "')";
        executeJavascript(msg);
    }

    /**
     * 复制页面
     */
    private void sendCopySlide(String traceJson, int pageNum) {
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_COPY_SLIDE'," + JSONObject.quote(traceJson) + ",'" + pageNum
            + "')";
        executeJavascript(msg);
    }

    /**
     * 换页处理
     *
     * @param traceJson trace tree
     * @param action    翻页动作
     * @param pageNum   目标页index
     * @param stepId    步骤id
     */
    private void sendChangePage(String traceJson, String action, int pageNum, int stepId) {
        // Used only for "goto", the one action that also carries a target page and a step id.
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_CHANGE_PAGE'," + JSONObject.quote(traceJson) + ","
            + JSONObject.quote(action) + ",'" + pageNum + "','" + stepId + "')";
        executeJavascript(msg);
    }

    /**
     * 所有除goto之外的动作
     */
    private void sendChangePageSimple(String traceJson, String action) {
        // The last argument is left empty; the page gets only the action and the trace JSON.
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_CHANGE_PAGE'," + JSONObject.quote(traceJson) + ","
            + JSONObject.quote(action) + ",'')";
        executeJavascript(msg);
    }

    /**
     * 清空当前页画板
     *
     */
    public void clearCanvas() {
        // Takes no arguments; it acts on whatever page the player shows now.
        String msg = JS_BRIDGE_PREFIX + "('HANDLE_CLEAR_CANVAS')";
        executeJavascript(msg);
    }

    /**
     * 发送相关信息到H5页面
     *
     * @param params 需要传递的参数
     */
    public void sendPlayerEvent(String params) {
        // Null or empty params are not sent; other values are quoted so any quotes inside them are
        // escaped.
        if (StringUtils.isNotEmpty(params)) {
            String msg = JS_BRIDGE_PREFIX + "(" + "'HANDLE_PLAYER_EVENT'," + JSONObject.quote(params) + ")";
            executeJavascript(msg);
        }
    }

    /**
     * 发送退出教师端课堂事件 teacher,exit
     */
    public void sendExitEvent() {
        // A fixed payload with no escaping needed.
        String msg = JS_BRIDGE_PREFIX + "(" + "'HANDLE_PLAYER_EVENT','teacher,exit')";
        executeJavascript(msg);
    }

    /**
     * 发送获取回显指令集合的请求到H5
     *
     * @param replayParam 回显参数
     */
    public void sendGetReplayAction(String replayParam) {
        // Only null is skipped; an empty string is still sent as an empty quoted argument.
        if (replayParam != null) {
            String msg =
                JS_BRIDGE_PREFIX + "('HANDLE_GET_REPLAY_ACTION'," + JSONObject.quote(replayParam) + ")";
            executeJavascript(msg);
        }
    }

    /**
     * 发送当前页面剩余计时时间到H5
     *
     * @param timeValue 当前页剩余时间
     * @param slidId    页面id
     */
    public void sendChangeTimer(long timeValue, int slidId) {
        // Both numbers reach the page as strings, for example '45000' and '3'.
        String msg =
            JS_BRIDGE_PREFIX + "('HANDLE_CHANGE_TIMER','" + timeValue + "','" + slidId + "')";
        executeJavascript(msg);
    }

    /**
     * 直接调用执行js方法
     *
     * @param js 要执行的js
     */
    public void executeJavascript(final String js) {
        // Does nothing once released or if the web view is gone. KITKAT is API 19, so
        // evaluateJavascript is used from API 20 and its result is discarded. API 19 and lower
        // send the string through loadUrl, which needs the "javascript:" prefix.
        Logger.debug(TAG, "loadJavascript==" + js);
        if (webView == null || released) {
            return;
        }
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleValue(value);
                }

                public void handleValue(String value) {

                }
            });
        } else {
            if (webView != null) {
                webView.loadUrl(js);
            }
        }
    }

    /**
     * 页面初始化成功,回调
     *
     * @param totalPage 总共页数
     * @param pageNum   当前页数
     * @param slideId   slideId
     */
    public void onPlayerInitSuccess(int totalPage, int pageNum, String slideId) {
        // Reached from the handler on page init; it only forwards to the listener when one is set.
        Logger.debug(TAG, "onPlayerInitSuccess totalPage=" + totalPage + ";currPage=" + pageNum + ";slideId="
            + slideId);
        if (playerListener != null) {
            playerListener.onPlayerInit(totalPage, pageNum, slideId);
        }
    }

    /**
     * 页面回显回调
     */
    public void onPlayerReplay() {
        Logger.debug(TAG, "onPlayerReplay");
        if (playerListener != null) {
            playerListener.onPlayerReplay();
        }
    }

    /**
     * 页面翻页回调
     *
     * @param totalPage 总页面
     * @param pageNum   当前页数
     * @param slideId   slideID
     */
    public void onPageSelected(int totalPage, int pageNum, String slideId) {
        Logger.debug(TAG, "onPageSelected totalPage=" + totalPage + ";currPage=" + pageNum + ";slideId="
            + slideId);
        if (playerListener != null) {
            playerListener.onPlayerChanged(totalPage, pageNum, slideId);
        }
    }

    /**
     * 页面插入回调
     *
     * @param totalPage   总页面
     * @param pageNum     当前页面
     * @param isAllAction 是否是全画面
     */
    public void onPlayerInserted(int totalPage, int pageNum, String isAllAction) {
        // Forwards an insert notice to the listener when one is set; isAllAction is passed through
        // as a string.
        Logger.debug(TAG, "onPageSelected totalPage=" + totalPage + ";currPage=" + pageNum + ";isAllAction="
            + isAllAction);
        if (playerListener != null) {
            playerListener.onPlayerInserted(totalPage, pageNum, isAllAction);
        }
    }

    /**
     * 下层页面事件回调
     *
     * @param eventData 事件信息
     */
    private void onPlayerEvent(String eventData) {
        // Only reached through MSG_PLAYER_EVENT, with the page's raw event string.
        if (playerListener != null) {
            playerListener.onPlayerEvent(eventData);
        }
    }

    /**
     * 录播翻页的控制
     *
     * @param pageNum 目标页数
     * @param msg     Rtc消息
     *
     */
    public void handleRtcMsg(int pageNum, RtcMsg msg) {
        // A null message is ignored. The trace index is raised by one and the event is tracked
        // before dispatch, even when the action is empty. If serialization fails, the exception
        // message is tracked instead. Dispatch: "clone" copies a slide; "newblank" creates a blank
        // slide, or an image slide when a URL is set; "goto" changes page with a step id; any
        // other non-empty action goes through sendChangePageSimple; an empty action sends nothing
        // to the page.
        if (msg != null) {
            String action = msg.getAction();
            String traceId = msg.getTrace_id();
            //录播消息 index +1
            int traceIndex = msg.getTrace_index() + 1;
            String traceJson = buildTraceJson(traceId, traceIndex);
            String content = "";
            try {
                content = JsonUtil.toJson(msg);
            } catch (JSONFormatException e) {
                e.printStackTrace();
                content = e.getMessage();
            }

            // 录播消息埋点
            postTrack(traceId, traceIndex, action, content);

            if (StringUtils.isNotEmpty(action)) {
                if (action.equals("clone")) {
                    sendCopySlide(traceJson, pageNum);
                } else if (action.equals("newblank")) {
                    if (StringUtils.isEmpty(msg.getUrl())) {
                        // 新建slide
                        sendNewSlide(traceJson, pageNum);
                    } else {
                        // 新建包含图片的slide
                        sendNewSlideWithUrl(traceJson, pageNum, msg.getUrl(), msg.getRot());
                    }
                } else if (action.equals("goto")) {
                    // 需要处理stepId
                    sendChangePage(traceJson, action, pageNum, msg.getStepid());
                } else {
                    sendChangePageSimple(traceJson, action);
                }
            }
        }
    }

    /**
     * 角色
     */
    private int getRole(int reserve) {
        // Bits 5-7 of reserve give a role from 0 to 7; for example, 0xE5 gives role 7 and color 5.
        return (reserve & 0xE0) >> 5;
    }

    /**
     * 笔迹颜色
     */
    private int getColor(int reserve) {
        // The low five bits give a color from 0 to 31.
        return reserve & 0x1F;
    }

    /**
     * 笔状态
     *
     * @param pressure 笔压
     * @return 笔的状态
     */
    private int getPenStatus(int pressure) {
        // Only the top two bits of the low byte count, so the status is 0 to 3.
        return (pressure & 0xC0) >> 6;
    }

    /**
     * 释放资源
     */
    public void release() {
        // released is set first, so any later executeJavascript returns at once. The web view is
        // blanked, detached, destroyed and set to null. Pending handler messages are cleared and
        // the handler is set to null, so later bridge callbacks are dropped in postHandlerMessage.
        // This cannot be undone.
        released = true;
        cancelTimer();
        if (webView != null) {
            webView.loadUrl("about:blank");
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only PLAYER_TYPE_COURSEWARE (3) turns on timeout and retry handling; set it before loadUrl
     * for the first load to be timed.
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * After release the handler is null, so bridge callbacks are silently dropped here.
     */
    private void postHandlerMessage(Message message) {
        if (handler != null && message != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * 页面开始、结束部分的加载
     */
    private void showLoading() {
        if (loadingView != null) {
            // The text is set on every show, so any other text set earlier is replaced.
            loadingView.setText("课件加载中");
            loadingView.setVisibility(VISIBLE);
        }
    }

    private void hideLoading() {
        // isShown also needs every ancestor to be visible. If the view is VISIBLE but a parent is
        // hidden, it stays VISIBLE.
        if (loadingView != null && loadingView.isShown()) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * 生成订单号，用于埋点
     *
     * @return 订单号
     */
    private String getOrderId() {
        // The current user's value joined with courseId; a user value "1001" with the default
        // course id gives "100188888888".
        return UserManager.getCurrentUser().getVal() + courseId;
    }

    /**
     * 构建track参数 trace_id 唯一id trace_index trace顺序
     * message/params 业务类型定义
     */
    public Map<String, Object> buildTrackParams(String traceId, int traceIndex, String message,
                                                String params) {
        // role is always 1 here; the other values come from the arguments and the current fields.
        String model = DeviceUtils.getModel();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("trace_id", traceId);
        paramsMap.put("trace_index", traceIndex);
        paramsMap.put("message", message);
        paramsMap.put("params", params);
        paramsMap.put("role", 1);
        paramsMap.put("course_id", courseId);
        paramsMap.put("cw_id", cwId);
        paramsMap.put("model", model);
        return paramsMap;
    }

    /**
     * A null trace id becomes "", so the JSON always holds both keys; ("abc", 5) gives trace_id
     * "abc" and trace_index 5.
     */
    private String buildTraceJson(String traceId, int traceIndex) {
        JSONObject traceJsonObject = new JSONObject();
        if (traceId == null) {
            traceId = "";
        }
        try {
            traceJsonObject.put("trace_id", traceId);
            traceJsonObject.put("trace_index", traceIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return traceJsonObject.toString();
    }

    /**
     * Every call is logged, but only calls with a non-blank trace id reach TrackManager.
     */
    private void postTrack(String traceId, int traceIndex, String msg, String params) {
        Logger.info(TAG,
            "postTrack() called with: trace_id = [" + traceId + "], trace_index = [" + traceIndex
                + "], message = [" + msg + "], params = [" + params + "]");
        if (StringUtils.isBlank(traceId)) {
            return;
        }
        String orderId = getOrderId();
        Map<String, Object> trackParams = buildTrackParams(traceId, traceIndex, msg, params);
        TrackManager.getInstance(AppContext.getContext()).postTrack(orderId, roomId, trackParams);
    }

    /**
     * 获取课件url
     */
    private void requestCourseWareUrl(boolean buttonClick) {
        // Without a listener nothing is requested or logged, and loading stays on screen with no
        // timer running.
        if (courseWareUrlListener != null) {
            courseWareUrlListener.onCourseWareUrl();
            LogRecorder.record(TAG, "getCourseWareUrl() called ; isClick:" + buttonClick);
        }
    }

    /**
     * Ignored after release or a successful load. The URL is read from data.list. A missing or
     * empty URL changes nothing and does not show the retry layout. A present URL switches to
     * courseware mode and loads, which raises loadCount and restarts the timer.
     */
    public void handleCourseWareUrl(CourseWareUrlBean courseWareUrlBean) {
        if (released || webView == null || loadSuccess.get()) {
            return;
        }
        if (courseWareUrlBean.getData() != null && courseWareUrlBean.getData().getList() != null) {
            String havingCoursewareUrl = courseWareUrlBean.getData().getList().getHaving_courseware_url();
            if (!TextUtils.isEmpty(havingCoursewareUrl)) {
                setPlayerType(PLAYER_TYPE_COURSEWARE);
                String playUrl = PlayUrlBuilder.build(havingCoursewareUrl, PLAYER_TYPE_COURSEWARE);
                loadUrl(playUrl);
            }
        }
    }

    /**
     * The error is always logged but ignored after release or a successful load. Otherwise the
     * message is toasted, loading is hidden and the retry layout is shown.
     */
    public void onWareUrlError(String msg) {
        LogRecorder.record(TAG, "performWareUrlException() called with: msg = [" + msg + "]");
        if (released || webView == null || loadSuccess.get()) {
            return;
        }
        ToastUtils.show(msg);
        hideLoading();
        retryLayout.setVisibility(View.VISIBLE);
    }
}

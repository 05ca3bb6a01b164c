package com.obbelix.courseplay.model;

import android.net.Uri;
import android.util.Log;

import com.obbelix.comm_lib.util.StringUtil;
import com.obbelix.courseplay.view.CoursePlayerView;

public enum SchemeExecutor {

    //播放设置
    SEND_PLAYER_INIT() {
        @Override
        boolean matches(String scheme) {
            // The URL is stored before the test, so every constant checked on the way to a match
            // also keeps this URL.
            this.scheme = scheme;
            return scheme.contains(INIT_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Uri uri = Uri.parse(scheme);
            // getQueryParameter returns null for an absent key, so slideId may reach the view as
            // null.
            String totalPage = uri.getQueryParameter("totalPage");
            String activePage = uri.getQueryParameter("activePage");
            String slideId = uri.getQueryParameter("slideId");
            Log.d(TAG, "SEND_PLAYER_INIT uri=" + uri);
            // Both values must be non-empty; Integer.parseInt still throws NumberFormatException
            // for text such as 3a, and nothing catches it here.
            if (StringUtil.isNotEmpty(totalPage) && StringUtil.isNotEmpty(activePage)) {
                int totalNum = Integer.parseInt(totalPage);
                int currentPage = Integer.parseInt(activePage);

                if (playerView != null) {
                    // The same values go to initPlayer and then to onPageChange; with totalPage=10
                    // and activePage=3, both receive 10 and 3.
                    playerView.initPlayer(totalNum, currentPage, slideId);
                    playerView.onPageChange(totalNum, currentPage, slideId);
                }

            }
        }
    },

    //页面总数
    SEND_PLAYER_PAGE() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            return scheme.contains(PAGE_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Uri uri = Uri.parse(scheme);
            String totalPage = uri.getQueryParameter("totalPage");
            String activePage = uri.getQueryParameter("activePage");
            String slideId = uri.getQueryParameter("slideId");

            Log.d(TAG, "SEND_PLAYER_PAGE uri=" + uri);
            if (StringUtil.isNotEmpty(totalPage) && StringUtil.isNotEmpty(activePage)) {
                int totalNum = Integer.parseInt(totalPage);
                int currentPage = Integer.parseInt(activePage);

                if (playerView != null) {
                    // Only the page change is reported here; the player is not re-initialised.
                    playerView.onPageChange(totalNum, currentPage, slideId);
                }

            }

        }
    },
    //分步
    SEND_PLAYER_STEP() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            return scheme.contains(STEP_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Uri uri = Uri.parse(scheme);
            String totalPage = uri.getQueryParameter("totalPage");
            String activePage = uri.getQueryParameter("activePage");
            String activeStep = uri.getQueryParameter("activeStep");
            Log.d(TAG, "SEND_PLAYER_PAGE uri=" + uri);
            if (StringUtil.isNotEmpty(totalPage) && StringUtil.isNotEmpty(activePage)) {
                int totalNum = Integer.parseInt(totalPage);
                int currentPage = Integer.parseInt(activePage);

            }

        }
    },

    SEND_PLAYER_EVENT() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            return scheme.contains(EVENT_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Uri uri = Uri.parse(scheme);
            Log.d(TAG, "SEND_PLAYER_EVENT uri=" + uri);
            String event = uri.getQueryParameter("event");
        }
    },
    //replay 开始播放
    SEND_REPLAY_BEGIN() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            return scheme.contains(REPLAY_BEGIN_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView view) {
            Log.d(TAG, "SEND_REPLAY_BEGIN");
            if (view != null) {
                // Carries no parameters, so the URL stored by matches is not read.
                view.onReplayBegin();
            }
        }
    },

    //    画布的增加/结束
    SEND_PLAYER_INSERT() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            // Matches the SEND_PLAYER_FINISHIADD marker from FINISH_ADD_SCHEME.
            return scheme.contains(FINISH_ADD_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView view) {
            Uri uri = Uri.parse(scheme);
            String totalPage = uri.getQueryParameter("totalPage");
            String activePage = uri.getQueryParameter("activePage");
            // Passed through as the raw string and may be null when the key is absent.
            String isAllAction = uri.getQueryParameter("isAllAction");
            Log.d(TAG, "SEND_PLAYER_INSERT uri=" + uri);
            if (StringUtil.isNotEmpty(totalPage) && StringUtil.isNotEmpty(activePage)) {
                int totalNum = Integer.parseInt(totalPage);
                int currentPage = Integer.parseInt(activePage);

                if (view != null) {
                    view.onCanvasInsert(totalNum, currentPage, isAllAction);
                }
            }
        }
    },
    //具体的数据
    SEND_PLAYER_DATA() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            // Either of the two replay-data markers selects this constant.
            return scheme.contains(RECEIVE_REPLAY_DATA_SCHEME) ||
                    scheme.contains(REPLAY_DATA_SORT_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Log.d(TAG, "SEND_PLAYER_DATA");

        }
    },

    SEND_PLAYER_CANVAS() {
        @Override
        public boolean matches(String scheme) {
            this.scheme = scheme;
            return scheme.contains(CANVAS_SCHEME);
        }

        @Override
        public void execute(CoursePlayerView playerView) {
            Log.d(TAG, "SEND_REPLAY_BEGIN");
        }
    };

    /**
     * Returns the first constant in declaration order whose marker occurs in the string, or null
     * when none does. A null scheme throws NullPointerException on the first contains call.
     */
    public static SchemeExecutor findSchemeExecutor(String scheme) {
        Log.d(TAG, "SchemeExecutor scheme=" + scheme);
        for (SchemeExecutor item : values()) {
            if (item.matches(scheme)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Package-private and not a pure test: every implementation also stores its argument in
     * scheme.
     */
    abstract boolean matches(String scheme);

    public abstract void execute(CoursePlayerView playerView);

    /**
     * Every marker below is built from this prefix.
     */
    public static final String SCHEME_PLAYER = "xbj_bridge://";

    private static final String INIT_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_INIT";
    private static final String PAGE_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_PAGE";
    private static final String STEP_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_STEP";
    private static final String EVENT_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_EVENT";
    private static final String REPLAY_BEGIN_SCHEME = SCHEME_PLAYER + "SEND_REPLAY_BEGIN";
    private static final String CANVAS_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_CANVAS";
    private static final String FINISH_ADD_SCHEME = SCHEME_PLAYER + "SEND_PLAYER_FINISHIADD";
    private static final String RECEIVE_REPLAY_DATA_SCHEME = SCHEME_PLAYER + "SEND_RECEIVE_REPLAY_DATA";
    private static final String REPLAY_DATA_SORT_SCHEME = SCHEME_PLAYER + "SEND_REPLAY_DATA_SORT";

    private static final String TAG = SchemeExecutor.class.getSimpleName();
    /**
     * Mutable state on each enum constant, set by matches and read by execute; it holds the last
     * URL tested against that constant.
     */
    String scheme;
}

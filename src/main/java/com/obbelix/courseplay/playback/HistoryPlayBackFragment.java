/*
 * Replays a finished course. onCreate takes a CourseBean from the arguments, or from a sticky
 * CourseDataEvent. onCreateView finds the views and fills the header through bindCourseInfo.
 * onActivityCreated then wires listeners, requests related courses over HTTP and starts a
 * CoursePlaybackLoader on the player view. Tapping a related course swaps courseBean and courseId,
 * rebinds the header and asks the same loader for the new file. Full-screen changes hide or show
 * the list, footer and back arrow and tell the host by URI. The back key, the back arrow and the
 * player's back button all log a history_video_exit event and send gobackFromPlayBack to the host.
 */
package com.obbelix.courseplay.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.courseplay.adapter.CourseRelatedAdapter;
import com.obbelix.courseplay.adapter.DividerItemDecoration;
import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.courseplay.event.CourseDataEvent;
import com.obbelix.courseplay.model.CoursePlaybackLoader;
import com.obbelix.courseplay.view.CoursePlayView;
import com.obbelix.courseplay.view.ViewLoading;
import com.obbelix.res.R;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.bean.CourseRelatedBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.lookup.ResourceLookup;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryPlayBackFragment extends BaseFragment implements View.OnClickListener {
    private RequestHandle courseListRequest;
    private FragmentCallback listener;
    private RequestHandle exitRequest;
    private View rootView;
    private PullToRefreshRecyclerView courseListView;
    private CourseRelatedAdapter courseListAdapter;
    private CoursePlayView coursePlayView;
    private View courseListLayout;
    private TextView showAllView;
    private DataContainerView statusView;
    private DataContainerView listContainerView;
    private ViewLoading loadingView;
    private TextView subjectView;
    private TextView courseTypeView;
    private TextView courseScheduleView;
    private TextView courseTimeView;
    /**
     * Loader for the current playback. loadPlayback creates it; it is released before each
     * replacement and in onDestroy, and onPause and onResume stop and restart it. Several methods
     * use it directly, so they rely on onActivityCreated having run.
     */
    private CoursePlaybackLoader presenter;
    private String courseId;
    private CourseCompleteListBean.CourseListDataBean.CourseBean courseBean;
    private View dividerView;
    private View footView;
    private View backArrowView;
    /**
     * Set each time loadPlayback runs. onPlayBackExit measures play_duration from it, and 0 means
     * no playback was ever loaded.
     */
    private long startTimeMillis;
    /**
     * Set from a sticky CourseDataEvent. The next onResume consumes it once to rebuild the loader
     * for the new course.
     */
    private boolean fromPlayEvent = false;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    public HistoryPlayBackFragment() {
    }

    /**
     * The bean travels as a Serializable argument, so a recreated fragment reads it back in
     * onCreate.
     */
    public static HistoryPlayBackFragment newInstance(final CourseCompleteListBean.CourseListDataBean.CourseBean courseBean) {
        HistoryPlayBackFragment fragment = new HistoryPlayBackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("courseInfo", courseBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs a non-null courseBean and the header views from onCreateView. Course type 1 with a
     * positive sequence shows the schedule label and hides the type label; for example, sequence 3
     * puts 3 into the lesson format. Every other case shows the type name and hides the schedule.
     * The time text joins the start date, start time and end time, and the player view gets the
     * same text prefixed with the subject name.
     */
    private void bindCourseInfo() {
        String subject = "视频回放 | " + ResourceLookup.subjectName(courseBean.getSubject());
        subjectView.setText(subject);
        int courseType = courseBean.getCourseType();
        courseTypeView.setText(ResourceLookup.courseTypeName(courseType));
        int sequence = courseBean.getSequence();
        if (courseType == 1 && sequence > 0) {
            courseScheduleView.setText(String.format("第%s课", sequence));
            courseScheduleView.setVisibility(View.VISIBLE);
            courseTypeView.setVisibility(View.GONE);
        } else {
            courseTypeView.setVisibility(View.VISIBLE);
            courseScheduleView.setVisibility(View.GONE);
        }
        int startTime = courseBean.getStartTime();
        int endTime = courseBean.getEndTime();
        String timeInterval = TimeUtils.getDateLabel(startTime) + " " + TimeUtils.getTimeLabel(startTime) + "-" + TimeUtils.getTimeLabel(endTime);
        courseTimeView.setText(timeInterval);
        coursePlayView.setCourseStartTime(ResourceLookup.subjectName(courseBean.getSubject()) + " " + timeInterval);
        statusView.setEnableEmptyRefresh(false);
    }

    /**
     * Toggles all four views together. Full screen passes false, which leaves only the player
     * visible.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            courseListLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            footView.setVisibility(View.VISIBLE);
            backArrowView.setVisibility(View.VISIBLE);

        } else {
            courseListLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            footView.setVisibility(View.GONE);
            backArrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreateView has set PULL_FROM_START, so the list ends with pulling disabled and
     * gestures do not reach the pull-down listener in setupListeners.
     */
    private void setupListState() {
        loadingView.setVisibility(View.GONE);
        courseListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Both branches send the host a URI holding the course id and a command, either onFullScreen
     * or onNotFullScreen, when the fragment is attached.
     */
    private void notifyFullScreen(boolean full) {
        Uri uri;
        Map<String, String> params = new HashMap<String, String>();
        params.put("course_id", courseId);
        if (full) {
            params.put("command", "onFullScreen");
            uri = CoursePlayUri.buildPlayUri(params);
            if (listener != null) {
                listener.onUriSelected(uri);
            }

        } else {
            params.put("command", "onNotFullScreen");
            uri = CoursePlayUri.buildPlayUri(params);

            if (listener != null) {
                listener.onUriSelected(uri);
            }
        }
    }

    /**
     * Called once from onActivityCreated, after onCreateView has created the adapter and views
     * that it hooks into.
     */
    private void setupListeners() {

        //全屏
        coursePlayView.setFullOnClick(new CoursePlayView.FullScreenListener() {
            @Override
            public void onFullScreenChanged(final boolean fullScreen) {
                // Controls are hidden when fullScreen is true and shown when it is false, and then
                // the host is told.
                setControlsVisible(!fullScreen);
                notifyFullScreen(fullScreen);
            }
        });

        //返回
        coursePlayView.setBackOnClick(new CoursePlayView.BackClickListener() {
            @Override
            public void onBackClick() {
                Uri uri = CoursePlayUri.buildPlayUri(courseId, "gobackFromPlayBack");
                onPlayBackExit(uri);
            }
        });

        //点击课程列表item
        courseListAdapter.setOnItemClickListener(new CourseRelatedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final CourseRelatedBean.DataBean data) {
                // The old playback is released before the same loader requests the new file.
                // startTimeMillis is not reset, so play_duration still counts from the last
                // loadPlayback.
                presenter.release();
                // A new bean is built from the related item's fields so that bindCourseInfo and
                // onPlayBackExit see the chosen course. This local hides the field until the
                // assignment below.
                CourseCompleteListBean.CourseListDataBean.CourseBean courseBean = new CourseCompleteListBean.CourseListDataBean.CourseBean();
                courseBean.setCourseId(data.getCourse_id());
                courseBean.setCourseStatus(data.getCourse_status());
                courseBean.setCourseType(data.getCourse_type());
                courseBean.setStartTime(data.getStart_time());
                courseBean.setEndTime(data.getEnd_time());
                courseBean.setSequence(data.getSequence());
                courseBean.setSubject(data.getSubject());
                HistoryPlayBackFragment.this.courseBean = courseBean;
                bindCourseInfo();
                // Updated before requestCourseFile and the log event, because both read it.
                courseId = data.getCourse_id();
                presenter.requestCourseFile(courseId);
                UserEvent event = new UserEvent("history_video_play");
                event.addEventArgs("course_id", courseId);
                event.addEventArgs("source", "thumbnail");
                ReportManager.addEvent(event);
            }
        });

        //查看全部课程按钮
        showAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAllCourses();
            }
        });

        //下拉刷新
        courseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<RecyclerView> refreshView) {
                requestCourseList();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

        //重新加载播放
        statusView.setRetryActivion(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A retry replaces the loader. The old one is released, and loadPlayback builds a
                // new one and resets startTimeMillis.
                if (presenter != null) {
                    presenter.release();
                    loadPlayback();
                }
            }
        });

        listContainerView.setRetryActivion(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retries only the related-course request and leaves playback as it is.
                requestCourseList();
            }
        });
    }

    private void loadPlayback() {
        startTimeMillis = System.currentTimeMillis();
        // Builds a new loader on every call, so callers release the previous one first.
        presenter = new CoursePlaybackLoader(getActivity(), coursePlayView, statusView, loadingView);
        presenter.requestCourseFile(courseId);
    }

    /**
     * The handle is kept so onDestroy can pass it to HttpClient.cancel.
     */
    private void requestCourseList() {
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null courseId into the text "null".
        params.put("course_id", String.valueOf(courseId));
        courseListRequest = HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("courseRelated"), params, new ResponseCallback<CourseRelatedBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(final CourseRelatedBean relatedBean) {
                final List<CourseRelatedBean.DataBean> list = relatedBean.getData();
                if (relatedBean != null && relatedBean.isSuccess() && list != null) {
                    // The response may arrive after the activity has gone away, and in that case
                    // the views are left untouched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    courseListAdapter.setData(list);
                    // The adapter is attached again on each success, after its data has been
                    // replaced.
                    courseListView.getRefreshableView().setAdapter(courseListAdapter);
                    showAllView.setVisibility(View.VISIBLE);
                    listContainerView.showContent();

                }
            }

            @Override
            public void onException(final String errorMsg) {
                // The error path stops the refresh indicator and switches the list area to its
                // error view, whose retry calls requestCourseList again.
                courseListView.onRefreshComplete();
                listContainerView.showError();
            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator when the request finishes.
                courseListView.onRefreshComplete();
            }
        }));
    }

    private void showAllCourses() {
        Uri uri = CoursePlayUri.buildPlayUri(courseId, "showAllCourse");
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    /**
     * Logs play time before handing the exit URI to the host. play_duration is milliseconds since
     * the last loadPlayback, or -1 if startTimeMillis is 0. player_total_time is the bean's end
     * minus start as stored, or -1 without a bean; for example, start 1000 and end 4600 give 3600.
     * This method does not release the loader.
     */
    public void onPlayBackExit(final Uri uri) {
        long playDuration = startTimeMillis > 0 ? System.currentTimeMillis() - startTimeMillis : -1;
        long totalDuration = courseBean != null ? courseBean.getEndTime() - courseBean.getStartTime() : -1;
        UserEvent event = new UserEvent("history_video_exit");
        event.addEventArgs("course_id", courseId);
        event.addEventArgs("play_duration", String.valueOf(playDuration));
        event.addEventArgs("player_total_time", String.valueOf(totalDuration));
        ReportManager.addEvent(event);

        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    @Override
    public boolean handleKeyBack(final int keyCode, final KeyEvent event) {
        // The back key logs the exit, releases the loader if one exists and returns true, so the
        // key is consumed.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Uri uri = CoursePlayUri.buildPlayUri(courseId, "gobackFromPlayBack");
            onPlayBackExit(uri);
            if (presenter != null) {
                presenter.release();
            }
            handled = true;
        } else {
            handled = super.handleKeyBack(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Listeners are set before the first list request so that its retry and refresh handlers
        // already exist. loadPlayback runs last and creates the loader that onResume then uses.
        setupListeners();
        requestCourseList();
        loadPlayback();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallback, or attaching throws at once.
        if (context instanceof FragmentCallback) {
            listener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(final View v) {
        // Gives the same exit report as the back key, then releases the loader.
        if (v.getId() == R.id.view_arrow_left_goback) {
            Uri uri = CoursePlayUri.buildPlayUri(courseId, "gobackFromPlayBack");
            onPlayBackExit(uri);
            presenter.release();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            courseBean = (CourseCompleteListBean.CourseListDataBean.CourseBean) args.getSerializable("courseInfo");
            if (courseBean != null) {
                courseId = courseBean.getCourseId();
            }
        }
        // Registered after the arguments are read, so values from a sticky CourseDataEvent replace
        // those from the bean rather than the other way round.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_play_back, container, false);

        backArrowView = rootView.findViewById(R.id.view_arrow_left_goback);
        backArrowView.setOnClickListener(HistoryPlayBackFragment.this);

        courseListView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.view_course_list);
        // setupListState at the end of this method overrides this with DISABLED.
        courseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        courseListView.getRefreshableView().setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        courseListView.getRefreshableView().addItemDecoration(itemDecoration);
        // The adapter is created here but attached to the RecyclerView only once related data
        // arrives.
        courseListAdapter = new CourseRelatedAdapter(rootView.getContext());

        coursePlayView = (CoursePlayView) rootView.findViewById(R.id.view_course_play_view);
        courseListLayout = rootView.findViewById(R.id.layout_course_list);
        dividerView = rootView.findViewById(R.id.view_divide);
        footView = rootView.findViewById(R.id.layout_footview);
        showAllView = (TextView) rootView.findViewById(R.id.view_show_all);
        statusView = (DataContainerView) rootView.findViewById(R.id.view_status_view);
        listContainerView = (DataContainerView) rootView.findViewById(R.id.layout_course_list_container);
        loadingView = (ViewLoading) rootView.findViewById(R.id.view_loading);
        subjectView = (TextView) rootView.findViewById(R.id.view_subject);
        courseTypeView = (TextView) rootView.findViewById(R.id.view_course_type);
        courseScheduleView = (TextView) rootView.findViewById(R.id.view_course_schedule);
        courseTimeView = (TextView) rootView.findViewById(R.id.view_course_time);

        // Runs only after every header view has been found.
        bindCourseInfo();
        setupListState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Needs the loader built in onActivityCreated.
        presenter.release();
        EventBus.getDefault().unregister(this);
        // The pending related-course request is cancelled through its handle.
        HttpClient.cancel(courseListRequest);
        HttpClient.cancel(exitRequest);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
        // Pauses the player view. onResume then either restarts it or rebuilds the loader.
        presenter.stopPlayView();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void onPlayCourseEvent(final CourseDataEvent event) {
        // Replaces the course in place. fromPlayEvent takes the event's handled flag and tells the
        // next onResume to reload.
        courseId = event.getCourseId();
        fromPlayEvent = event.isHandled();
        courseBean = event.getCourseBean();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
        // A course delivered by event is loaded only once: the flag is cleared, the old loader is
        // released and loadPlayback builds a new one. Otherwise the paused player view simply
        // restarts.
        if (fromPlayEvent) {
            fromPlayEvent = false;
            presenter.release();
            loadPlayback();
        } else {
            presenter.startPlayView();
        }
    }
}

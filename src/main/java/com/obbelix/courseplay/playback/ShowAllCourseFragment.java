/*
 * Shows finished courses from the courseFinished endpoint in a five-column pull-to-refresh grid,
 * requesting PAGE_SIZE items per page. Setup happens across the lifecycle in order. onAttach takes
 * the host as a FragmentCallback, onCreate reads courseId from the arguments, onCreateView finds
 * the views and configures the grid, and onActivityCreated creates the adapter over courseList,
 * binds listeners and requests page 1. Pull down, retry and the empty view's refresh restart from
 * page 1, pull up requests the next page, and each successful response appends to courseList.
 * Choosing a course reports it, posts a CourseDataEvent on EventBus and asks the host to return to
 * the player.
 */
package com.obbelix.courseplay.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.courseplay.adapter.CompleteCourseAdapter;
import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.courseplay.event.CourseDataEvent;
import com.obbelix.courseplay.view.GridSpacingItemDecoration;
import com.obbelix.resource.R;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.ScreenUtils;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShowAllCourseFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARGS_COURSE_ID = "courseId";
    /**
     * Sent as the limit parameter of every page request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Sent unchanged as the source parameter of every page request.
     */
    private static final int SOURCE = 1;

    private String courseId;
    private FragmentCallback listener;
    private TextView backButton;
    private PullToRefreshRecyclerView courseListView;
    private CompleteCourseAdapter adapter;
    private DataContainerView containerView;

    /**
     * The 1-based page the next or current request asks for. Pull up raises it before loading, and
     * a failed later page lowers it back.
     */
    private int pageNumber = 1;

    private int lastPage = -1;

    /**
     * The one list given to the adapter in onActivityCreated. The fragment only clears it or
     * appends to it and then calls notifyAdapter, and the final modifier keeps the reference
     * fixed.
     */
    private final List<CourseCompleteListBean.CourseListDataBean.CourseBean> courseList = new LinkedList<>();

    public static ShowAllCourseFragment newInstance(String courseId) {
        ShowAllCourseFragment fragment = new ShowAllCourseFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_COURSE_ID, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initList() {
        // BOTH enables pull down, which reloads from page 1, and pull up, which loads the next
        // page.
        courseListView.setMode(PullToRefreshBase.Mode.BOTH);
        containerView.showContent();
        // Items use 10.5dp horizontal and 30dp vertical spacing. The same two pixel values also pad
        // the grid.
        courseListView.getRefreshableView().setLayoutManager(new GridLayoutManager(
                getActivity(), 5));
        // The int casts truncate. At a density of 2, 10.5dp gives 21px and 30dp gives 60px.
        final int horizontalSpacing = (int) ScreenUtils.dpToPx(getContext(), 10.5f);
        final int verticalSpacing = (int) ScreenUtils.dpToPx(getContext(), 30.0f);
        courseListView.getRefreshableView().addItemDecoration(
                new GridSpacingItemDecoration(horizontalSpacing, verticalSpacing));
        courseListView.getRefreshableView().setPadding(horizontalSpacing, verticalSpacing,
                horizontalSpacing, verticalSpacing);
    }

    /**
     * Registers a click listener on the adapter, so this runs from onActivityCreated after the
     * adapter is created.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToPlayer();
            }
        });

        adapter.setOnItemClickListener(new CompleteCourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CourseCompleteListBean.CourseListDataBean.CourseBean courseBean) {
                // The report carries this fragment's courseId, while the posted event carries the
                // clicked course's own id.
                final UserEvent event = new UserEvent("history_video_play");
                event.addEventArgs("course_id", courseId);
                event.addEventArgs("source", "show_all");
                ReportManager.addEvent(event);

                // The event is flagged as coming from history and is posted before goBackToPlayer
                // dispatches the back uri.
                CourseDataEvent dataEvent =
                        new CourseDataEvent(courseBean.getCourseId(), courseBean);
                dataEvent.setHandled(true);
                EventBus.getDefault().post(dataEvent);

                goBackToPlayer();
            }
        });

        courseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The grid is emptied at once, before page 1 is requested again.
                pageNumber = 1;
                courseList.clear();
                notifyAdapter();
                loadCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Raised before loading, and onException lowers it again if this page fails.
                pageNumber++;
                loadCourses();
            }
        });

        containerView.setRetryActivion(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as pull down, but the adapter is not notified here, only by the
                // response or error callbacks.
                pageNumber = 1;
                courseList.clear();
                loadCourses();
            }
        });

        containerView.setEmptyRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset for the empty view's swipe refresh, also without an immediate adapter
                // notification.
                pageNumber = 1;
                courseList.clear();
                loadCourses();
            }
        });
    }

    /**
     * Builds a play uri for this fragment's courseId and hands it to the host. After onDetach
     * nothing happens, because dispatchUri finds no listener.
     */
    private void goBackToPlayer() {
        Uri uri = CoursePlayUri.buildPlayUri(courseId, "gobackFromShowAllCourse");
        dispatchUri(uri);
    }

    /**
     * Requests the page in pageNumber with PAGE_SIZE items. The callbacks read pageNumber at the
     * time they run, not at the time the request was made.
     */
    private void loadCourses() {
        Map<String, String> getParamsMap = new HashMap<>();
        getParamsMap.put("cur_page", String.valueOf(pageNumber));
        getParamsMap.put("limit", String.valueOf(PAGE_SIZE));
        getParamsMap.put("source", String.valueOf(SOURCE));
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("courseFinished"),
                getParamsMap,
                new ResponseCallback<CourseCompleteListBean>() {
                    @Override
                    public void onStart() {
                        // Only the first page shows the loading view, and later pages keep the
                        // grid visible.
                        if (pageNumber == 1) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onResponse(CourseCompleteListBean response) {
                        // A failed response, or one without data, appends nothing but still
                        // reaches the empty check below.
                        if (response != null && response.isSuccess()
                                && response.getData() != null) {
                            CourseCompleteListBean.CourseListDataBean data = response.getData();
                            courseList.addAll(data.getList());
                            notifyAdapter();
                        }

                        // Empty or content is decided from the whole list, so a later page with no
                        // items keeps the grid shown.
                        if (courseList.isEmpty()) {
                            containerView.showEmpty();
                        } else {
                            containerView.showContent();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops the loading view and both refresh indicators, the grid's and the
                        // container's.
                        hideLoading();
                        courseListView.onRefreshComplete();
                        containerView.stopRefreshing();
                    }

                    @Override
                    public void onException(String message) {
                        // A failed later page only shows a toast over the existing grid, and the
                        // next pull up asks for that page again. A failed first page shows the
                        // error view instead, and the next load starts over from page 1.
                        if (pageNumber > 1) {
                            UiUtils.showToast(message);
                            pageNumber--;
                        } else {
                            containerView.showError();
                            pageNumber = 1;
                            courseList.clear();
                            notifyAdapter();
                        }
                    }
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has found courseListView and before bindListeners,
        // which registers the item click on it.
        adapter = new CompleteCourseAdapter(getActivity());
        adapter.setData(courseList);
        courseListView.getRefreshableView().setAdapter(adapter);
        bindListeners();
        // Loads page 1, since pageNumber still holds its initial value.
        loadCourses();
    }

    private void notifyAdapter() {
        // Before onActivityCreated there is no adapter to notify, so the call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void dispatchUri(Uri uri) {
        // There is no listener between onDetach and the next onAttach, so the uri is dropped.
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentCallback makes attaching fail with a
        // RuntimeException.
        if (context instanceof FragmentCallback) {
            listener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString(ARGS_COURSE_ID);

        }

        // Reported on every onCreate of this fragment.
        ReportManager.addEvent(new UserEvent("history_show_all"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_all_course, container, false);

        containerView = (DataContainerView) view.findViewById(R.id.view_show_all_course_container);
        courseListView = (PullToRefreshRecyclerView) view.findViewById(R.id.view_all_course_list);
        backButton = (TextView) view.findViewById(R.id.view_go_back);
        // Must follow the lookups, since it configures courseListView and containerView.
        initList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        listener = null;
    }
}

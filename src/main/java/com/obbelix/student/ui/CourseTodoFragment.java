/*
 * Shows the list of upcoming classes and keeps it fresh. requestCourses(page) fetches 15 courses
 * of a given page. A page-1 response over a filled list goes through mergeCourses, which replaces
 * the list only when a course is new or its button label changed; other responses are appended.
 * After each successful response, and whenever the fragment becomes visible, scheduleRefresh posts
 * a message that RefreshHandler turns into a page-1 request 30 seconds later. onStop and becoming
 * hidden remove pending messages. Tapping a course logs an event and then either asks the host to
 * start the class or opens the pen check screen.
 */
package com.obbelix.student.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.student.R;
import com.obbelix.student.activity.PenDetectActivity;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student.adapter.CourseTodoAdapter;
import com.obbelix.student_lib.bean.CourseTodoListBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上课页面
 */

public class CourseTodoFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = CourseTodoFragment.class.getSimpleName();
    /**
     * Shared with CourseTodoAdapter, so it is changed only in place, followed by an adapter
     * notify.
     */
    private final List<CourseTodoListBean.CourseListDataBean.CourseBean> courses =
            new ArrayList<>();
    /**
     * Last page asked for by pull-up and used by retry; timed page-1 refreshes leave it alone
     * unless mergeCourses replaces the list.
     */
    private int currentPage = 1;
    private FragmentCallback playListener;
    private DataContainerView dataContainer;
    private PullToRefreshRecyclerView refreshLayout;
    private CourseTodoAdapter adapter;
    /**
     * Created lazily by scheduleRefresh and reused after that.
     */
    private RefreshHandler refreshHandler;

    /**
     * page is captured by the callback, so a response is merged and logged against the page it
     * asked for even if currentPage has moved since.
     */
    private void requestCourses(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("cur_page", String.valueOf(page));
        params.put("limit", String.valueOf(15));
        params.put("source", String.valueOf(1));
        JsonRequest request = new JsonRequest(ApiConfig.buildUrl("courseList"), params,
                new ResponseCallback<CourseTodoListBean>() {
                    @Override
                    public void onResponse(CourseTodoListBean response) {
                        handleCourseList(response);
                    }

                    @Override
                    public void onException(String exception) {
                        Logger.log(TAG, "requestData exception:page=" + page + " msg=" + exception);
                        // Any failure, including a later page or a timed refresh, empties the
                        // list, resets to page 1 and shows the error view.
                        currentPage = 1;
                        courses.clear();
                        adapter.notifyDataSetChanged();
                        refreshLayout.onRefreshComplete();
                        dataContainer.showError();
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        refreshLayout.onRefreshComplete();
                        dataContainer.stopRefreshing();
                    }

                    @Override
                    public void onStart() {
                        // The full loading view appears only when nothing is shown, so timed
                        // refreshes of a filled list run without it.
                        if (courses.isEmpty()) {
                            showLoading();
                        }
                    }

                    private void handleCourseList(CourseTodoListBean bean) {
                        if ((bean != null) && bean.isSuccess() && (bean.getData() != null)) {
                            mergeCourses(page, bean.getData().getList());
                            // Each successful response queues another page-1 request 30 seconds
                            // later when the list has items, so the timed request keeps renewing
                            // itself.
                            scheduleRefresh();
                        }

                        if (courses.isEmpty()) {
                            dataContainer.showEmpty();
                        } else {
                            dataContainer.showContent();
                        }
                    }
                });
        HttpClient.execute(request);
    }

    /**
     * 合并课程，第一次登陆不再判断有无变化。
     *
     * @param page 哪一页
     * @param list 课程信息
     */
    private void mergeCourses(int page, List<CourseTodoListBean.CourseListDataBean.CourseBean>
            list) {
        // An empty page changes nothing and triggers no redraw.
        if (!list.isEmpty()) {
            // Example: a timed refresh returning the same ids and labels returns early with no
            // redraw, while one new id or changed label replaces the whole list with this page,
            // dropping later pages and resetting currentPage to 1.
            if ((page == 1) && !courses.isEmpty()) {
                if (hasCourseChanges(courses, list)) {
                    courses.clear();
                    currentPage = 1;
                    courses.addAll(list);
                } else {
                    return;
                }
            } else {
                // A first load into an empty list, or any later page, is appended after the rows
                // already shown.
                courses.addAll(list);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断到课按钮在新老课程中有无变化。
     */
    private boolean hasCourseChanges(List<CourseTodoListBean.CourseListDataBean.CourseBean> oldCourses,
                                     List<CourseTodoListBean.CourseListDataBean.CourseBean> newCourses) {
        // Only the new list is checked against the old one: the result is true if any new id is
        // missing from the old list or any matching id has a different button label. Courses that
        // disappear are not noticed, for example old [a, b] and new [a] with the same label gives
        // false.
        for (CourseTodoListBean.CourseListDataBean.CourseBean newBean : newCourses) {
            boolean notFound = true;
            for (CourseTodoListBean.CourseListDataBean.CourseBean oldBean : oldCourses) {
                if (newBean.getCourseId().equals(oldBean.getCourseId())) {
                    notFound = false;
                    if (!newBean.getCourseBtnLabel().equals(oldBean.getCourseBtnLabel())) {
                        return true;
                    }
                }
            }
            if (notFound) {
                return true;
            }
        }
        return false;
    }

    private void scheduleRefresh() {
        // Nothing is queued for an empty list, so an empty result ends the timed refresh cycle.
        if (!courses.isEmpty()) {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            // Each call queues its own message 30000 ms ahead, and nothing here removes one
            // already pending.
            refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH, 30000);
        }
    }

    public int getCourseTypeById(String courseid) {
        if (!TextUtils.isEmpty(courseid)) {
            for (CourseTodoListBean.CourseListDataBean.CourseBean bean : courses) {
                if (courseid.equals(bean.getCourseId())) {
                    return bean.getCourseType();
                }
            }
        }
        return -1;
    }

    /**
     * Touches adapter directly, so it must not run before onCreateView.
     */
    public void reloadCourses() {
        courses.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        requestCourses(1);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallback) {
            playListener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onClick(View v) {
        // Retry asks again for currentPage; after a failure onException has already reset that to
        // 1.
        if (v.getId() == R.id.btn_retry) {
            requestCourses(currentPage);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_course_todo, container, false);

        dataContainer = (DataContainerView) view.findViewById(R.id.dcv_container);
        dataContainer.setRetryActivion(this);
        dataContainer.setEmptyRefreshListener(this);
        refreshLayout =
                (PullToRefreshRecyclerView) dataContainer.getDataView().findViewById(R.id.prrv_course_list);
        // BOTH enables pull-down for reload and pull-up for the next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // Pull-down bypasses the change check by clearing first, so the page-1
                        // response is appended as a fresh list.
                        currentPage = 1;
                        courses.clear();
                        adapter.notifyDataSetChanged();
                        requestCourses(currentPage);
                    }

                    @Override public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // Raised before the request; a failure resets it to 1 through onException.
                        ++currentPage;
                        requestCourses(currentPage);
                    }
                });
        RecyclerView recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CourseTodoAdapter(courses);
        adapter.setClickListener(
                new CourseTodoAdapter.OnCourseClickListener() {
                    @Override
                    public void onCourseClick(CourseTodoListBean.CourseListDataBean.CourseBean bean) {
                        // The host is cast to StudentMainActivity to read the pen state; any other
                        // host fails here.
                        final StudentMainActivity activity =
                                (StudentMainActivity) CourseTodoFragment.this.getActivity();
                        UserEvent event = new UserEvent("course_start");
                        // The pen state is logged as the string "true" or "false" together with
                        // the course id.
                        event.addEventArgs("ble_status",
                                String.valueOf(activity.isPenConnected()));
                        event.addEventArgs("course_id", bean.getCourseId());
                        ReportManager.addEvent(event);
                        Uri uri =
                                CoursePlayUri.buildPlayUri(bean.getCourseId(), "gotoPlay");
                        // Without a connected pen the class starts only after the pen check.
                        if (activity.isPenConnected()) {
                            playListener.onUriSelected(uri);
                        } else {
                            // Without a connected pen, the pen check screen receives the play uri
                            // as a string under start_class, with source set to beforeclass.
                            Intent intent = new Intent(activity, PenDetectActivity.class);
                            intent.putExtra("start_class", uri.toString());
                            intent.putExtra("source", "beforeclass");
                            startActivity(intent);
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onDetach() {
        super.onDetach();
        playListener = null;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onRefresh() {
        currentPage = 1;
        courses.clear();
        adapter.notifyDataSetChanged();
        requestCourses(currentPage);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
        // Each start reloads page 1. When the list already has data, the response goes through
        // the change check in mergeCourses instead of a full replace.
        requestCourses(1);
    }

    @Override public void onStop() {
        // Pending timed refreshes are dropped when the fragment stops; the request made in onStart
        // starts the cycle again once it succeeds.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown, a refresh is queued only if the list has items; when hidden, all pending
        // messages are removed. This can run before refreshHandler exists, hence the null check.
        if (isVisibleToUser) {
            scheduleRefresh();
        } else if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 定时重新拉取第一页课程。
     */
    private static class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 1;
        private WeakReference<CourseTodoFragment> fragmentRef;

        private RefreshHandler(CourseTodoFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                CourseTodoFragment fragment = fragmentRef.get();
                // A fragment that has already been collected makes the message a no-op.
                if (fragment != null) {
                    // Requests page 1 directly without touching currentPage, so the response goes
                    // through the change check in mergeCourses.
                    fragment.requestCourses(1);
                }
            }
        }
    }
}

/*
 * Shows the paged list of finished classes, with a detail panel for the highlighted one.
 * requestCourses fetches the page in curPage, 15 at a time, and appends it to courses, which the
 * adapter shares. Pull-down, retry, empty-view refresh and reloadCourses clear the list and
 * restart at page 1, while pull-up raises curPage first. Selecting a row goes through
 * onValueChanged, which moves the highlight, fills cover, teacher, points and level, and decides
 * whether the review and courseware buttons apply. Buttons open the review or courseware screens,
 * or hand the selected course to the host's FragmentCallback for playback, after a network check.
 */
package com.obbelix.student.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.obbelix.comm_lib.util.NetworkUtils;
import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.student.R;
import com.obbelix.student.activity.CourseWareActivity;
import com.obbelix.student.activity.EvaluationActivity;
import com.obbelix.student.adapter.CourseCompleteAdapter;
import com.obbelix.student.listener.IntValueListener;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.lookup.ResourceLookup;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.ImageLoader;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;
import com.obbelix.student_lib.widget.RecyclerDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已上课页面
 */

public class CourseCompleteFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, IntValueListener {

    /**
     * 1-based page number sent as cur_page; raised before a pull-up request and lowered again if
     * that request fails.
     */
    private int curPage = 1;
    /**
     * The same list instance is given to CourseCompleteAdapter, so it is only cleared and appended
     * in place, followed by an adapter notify.
     */
    private final List<CourseCompleteListBean.CourseListDataBean.CourseBean> courses =
            new ArrayList<>();
    /**
     * Index into courses of the highlighted course, or -1 when none. Clearing courses does not
     * reset it, so onValueChanged, onActivityResult and the play click check it against
     * courses.size().
     */
    private int selectedIndex = -1;

    private DataContainerView dataContainer;
    private PullToRefreshRecyclerView refreshLayout;
    private CourseCompleteAdapter adapter;
    private ImageView coverView;
    private TextView teacherView;
    private TextView teacherIntroView;
    private TextView courseIntroView;
    private View evaluationButton;
    private View coursewareButton;
    /**
     * Id and courseware link of the selected course, copied in onValueChanged and sent by the
     * review, courseware and play actions; they keep their last values after the list is cleared.
     */
    private String courseId;
    private String coursewareUrl;
    /**
     * Host activity cast in onAttach and released in onDetach.
     */
    private FragmentCallback playListener;

    /**
     * 刷新列表，第一页时默认选中第一个课程。
     */
    private void updateAdapter() {
        // adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // On page 1 the first row is selected. Right after a clear the list is empty and
        // onValueChanged does nothing, so the selection happens once the page-1 response has been
        // appended.
        if (curPage == 1) {
            onValueChanged(0);
        }
    }

    private void requestCourses() {
        // Paging parameters: cur_page is curPage, limit is 15 rows per page, and source is fixed
        // at 1.
        Map<String, String> params = new HashMap<>();
        params.put("cur_page", String.valueOf(curPage));
        params.put("limit", String.valueOf(15));
        params.put("source", String.valueOf(1));
        JsonRequest request = new JsonRequest(ApiConfig.buildUrl("courseFinished"), params,
                new ResponseCallback<CourseCompleteListBean>() {
                    @Override
                    public void onResponse(CourseCompleteListBean response) {
                        handleCourseList(response);
                    }

                    @Override
                    public void onException(String exception) {
                        // A failed first page shows the error view, and the next load starts from
                        // page 1 with an empty list. A failed later page keeps the list on screen
                        // and only shows a toast; the next pull-up asks for that page again.
                        if (curPage > 1) {
                            UiUtils.showToast(exception);
                            --curPage;
                        } else {
                            dataContainer.showError();
                            curPage = 1;
                            courses.clear();
                            updateAdapter();
                        }
                        // The failure event is logged on both branches.
                        ReportManager.addEvent(new UserEvent("history_fail"));
                    }

                    @Override
                    public void onFinish() {
                        // Clears the full loading view and both refresh indicators.
                        hideLoading();
                        refreshLayout.onRefreshComplete();
                        dataContainer.stopRefreshing();
                    }

                    @Override
                    public void onStart() {
                        // Only the first page shows the full loading view; later pages rely on the
                        // pull-up indicator.
                        if (curPage == 1) {
                            showLoading();
                        }
                    }

                    private void handleCourseList(CourseCompleteListBean bean) {
                        // A null, unsuccessful or data-less response appends nothing, and curPage
                        // is not changed.
                        if ((bean != null) && bean.isSuccess() && (bean.getData() != null)) {
                            courses.addAll(bean.getData().getList());

                            updateAdapter();
                        }

                        // Checked after every response, so an empty first page shows the empty
                        // view and a rejected later page leaves the existing rows showing.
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
     * 打开点评页面。
     */
    private void openEvaluation() {
        Intent intent = new Intent(getContext(), EvaluationActivity.class);
        intent.putExtra("course_id", courseId);
        // Request code 100 is matched in onActivityResult to update the review state.
        startActivityForResult(intent, 100);
    }

    /**
     * 打开课件页面。
     */
    private void openCourseware() {
        // Courseware needs both the course id and its link; the button is disabled when the link
        // is empty.
        Intent intent = new Intent(getContext(), CourseWareActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("courseware_url", coursewareUrl);
        startActivity(intent);
    }

    /**
     * Linear search over the loaded pages only; returns the first matching course's type, or -1
     * for an empty or null id or an id not loaded yet.
     */
    public int getCourseTypeById(String courseid) {
        if (!TextUtils.isEmpty(courseid)) {
            for (CourseCompleteListBean.CourseListDataBean.CourseBean bean : courses) {
                if (courseid.equals(bean.getCourseId())) {
                    return bean.getCourseType();
                }
            }
        }
        return -1;
    }

    /**
     * Clearing before the request empties the screen at once; the page-1 response then selects the
     * first course through updateAdapter.
     */
    public void reloadCourses() {
        curPage = 1;
        courses.clear();
        updateAdapter();
        requestCourses();
    }

    /**
     * value is a position in courses. Only emptiness is checked, not the range, so callers must
     * pass an index below courses.size().
     */
    @Override public void onValueChanged(int value) {
        if (!courses.isEmpty()) {
            CourseCompleteListBean.CourseListDataBean.CourseBean course = courses.get(value);
            courseId = course.getCourseId();
            coursewareUrl = course.getCourseware();
            // Unhighlights the old row only when it is a different index that is still inside the
            // list, for example a selectedIndex of 20 left over from a longer list is skipped when
            // only 15 rows are loaded.
            if ((selectedIndex >= 0) && (selectedIndex < courses.size()) && (selectedIndex
                    != value)) {
                courses.get(selectedIndex).setSelected(false);
                adapter.notifyItemChanged(selectedIndex);
            }
            course.setSelected(true);
            // Each changed row is redrawn on its own instead of through a full
            // notifyDataSetChanged.
            adapter.notifyItemChanged(value);
            selectedIndex = value;
            String cover = course.getCover();
            ImageLoader.getInstance(getContext()).display(cover, coverView);
            teacherView.setText(course.getTrueName());
            // Joins the point names with a full-width comma and a space, each wrapped in
            // full-width hash signs, for example [A, B, C] becomes "＃A＃， ＃B＃， ＃C＃". A null or
            // empty list leaves the text blank.
            StringBuilder builder = new StringBuilder();
            List<String> list = course.getPointsInfo();
            if ((list != null) && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    String s = (i != (list.size() - 1)) ? "，" + " " : "";
                    builder.append("＃").append(list.get(i)).append("＃").append(s);
                }
            }
            courseIntroView.setText(builder.toString());
            // The level label comes from the teacher grade through ResourceLookup.
            teacherIntroView.setText(ResourceLookup.teacherLevelName(course.getTeacherGrade()));

            // The review button is hidden for course type 2 and for courses the student has
            // already reviewed, and shown otherwise.
            if (course.getCourseType() == 2
                    || course.isStudentRemark()) {
                evaluationButton.setVisibility(View.GONE);
            } else {
                evaluationButton.setVisibility(View.VISIBLE);
            }

            // Courseware can be opened only when the selected course has a non-empty link.
            if (TextUtils.isEmpty(coursewareUrl)) {
                coursewareButton.setEnabled(false);
            } else {
                coursewareButton.setEnabled(true);
            }
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is made again when a class or replay above it is popped: start from page 1.
        reloadCourses();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the review screen hides the button and marks the course
        // reviewed locally, so selecting it again keeps the button hidden without a refetch.
        if ((resultCode == Activity.RESULT_OK)
                && (requestCode == 100)) {
            evaluationButton.setVisibility(View.GONE);
            // 更新已评列表
            if ((selectedIndex >= 0) && (selectedIndex < courses.size())) {
                courses.get(selectedIndex).setStudentRemark(true);
            }
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallback; any other host fails at attach time rather
        // than at the first play tap.
        if (context instanceof FragmentCallback) {
            playListener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onClick(View v) {
        // The network check comes first, so with no connection every button here, retry included,
        // only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            UiUtils.showToast(getString(R.string.error_network));
            return;
        }
        int id = v.getId();
        // Retry goes through onRefresh and always restarts at page 1.
        if (id == R.id.btn_retry) {
            onRefresh();
            return;
        }
        if (id == R.id.tv_evaluation) {
            openEvaluation();
            return;
        }
        if (id == R.id.tv_show_courseware) {
            openCourseware();
            return;
        }
        // The list is empty while a refresh loads, so the stale selection plays nothing.
        if ((id == R.id.iv_play) && (selectedIndex >= 0) && (selectedIndex < courses.size())) {
            // courseId was set by onValueChanged for the same selected row, so the uri and the
            // bean passed to the host describe the same course.
            Uri uri = CoursePlayUri.buildPlayUri(courseId, "gotoPlayBack");
            playListener.onCourseSelected(uri, courses.get(selectedIndex));
            // Only playback is reported, tagged with the course id and a fixed review source.
            UserEvent event = new UserEvent("history_video_play");
            event.addEventArgs("course_id", courseId);
            event.addEventArgs("source", "review");
            ReportManager.addEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_course_complete, container, false);
        dataContainer = (DataContainerView) view.findViewById(R.id.dcv_container);
        // Retry clicks on the error view arrive at onClick, and the empty view's refresh arrives
        // at onRefresh.
        dataContainer.setRetryActivion(this);
        dataContainer.setEmptyRefreshListener(this);

        // The detail panel and the list both sit inside the container's data view, which the
        // container shows or hides as a whole.
        View dataView = dataContainer.getDataView();
        coverView = (ImageView) dataView.findViewById(R.id.iv_cover);
        teacherView = (TextView) dataView.findViewById(R.id.tv_teacher);
        teacherIntroView = (TextView) dataView.findViewById(R.id.iv_teacher_intro);
        courseIntroView = (TextView) dataView.findViewById(R.id.tv_course_intro);
        refreshLayout = (PullToRefreshRecyclerView) dataView.findViewById(R.id.prrv_course_list);
        // BOTH enables pull-down for reload and pull-up for the next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // Same reset as onRefresh: page 1, empty list, then a new request.
                        curPage = 1;
                        courses.clear();
                        updateAdapter();
                        requestCourses();
                    }

                    @Override public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // Raised before the request so it asks for the next page; onException
                        // lowers it again on failure.
                        ++curPage;
                        requestCourses();
                    }
                });
        RecyclerView recyclerView = refreshLayout.getRefreshableView();
        recyclerView.addItemDecoration(
                new RecyclerDivider(context, LinearLayoutManager.HORIZONTAL, 2,
                        ContextCompat.getColor(context, R.color.colorDivider)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter reads the shared courses list and reports to this fragment, which implements
        // both click and value listeners.
        adapter = new CourseCompleteAdapter(courses);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // The review, courseware and play buttons all share onClick and are told apart by view id.
        evaluationButton = dataView.findViewById(R.id.tv_evaluation);
        evaluationButton.setOnClickListener(this);
        coursewareButton = dataView.findViewById(R.id.tv_show_courseware);
        coursewareButton.setOnClickListener(this);
        dataView.findViewById(R.id.iv_play).setOnClickListener(this);
        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Releases the host so the fragment holds no reference to the detached activity.
        playListener = null;
    }

    /**
     * Reached from the empty view's refresh and from retry; it does the same reset as pull-down.
     */
    @Override public void onRefresh() {
        curPage = 1;
        courses.clear();
        updateAdapter();
        requestCourses();
    }
}

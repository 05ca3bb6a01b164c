/*
 * RecyclerView adapter for upcoming courses, drawn as a timeline. Each row shows a relative or
 * MM-dd date, the weekday and time range of the start, course and teacher details, and a
 * courseware section. Rows whose date comes out as 'today' are highlighted in the primary color.
 * The courseware section comes from one of two ViewStubs, inflated the first time a holder needs
 * it and then reused. The start button calls OnCourseClickListener only when the room is ready.
 */
package com.obbelix.student.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.student.R;
import com.obbelix.student_lib.bean.CourseTodoListBean;
import com.obbelix.student_lib.bean.CourseTodoListBean.CourseListDataBean.CourseBean;
import com.obbelix.student_lib.lookup.ResourceLookup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 待听课列表adapter
 */

public class CourseTodoAdapter extends RecyclerView.Adapter<CourseTodoAdapter.CourseTodoViewHolder> {

    /**
     * Stored by reference; the adapter reads it on every count and bind.
     */
    private List<CourseTodoListBean.CourseListDataBean.CourseBean> courseList;

    private OnCourseClickListener clickListener;

    /**
     * Receives the whole course bean of a row whose start button was tapped while its room was
     * ready.
     */
    public interface OnCourseClickListener {
        void onCourseClick(CourseBean courseBean);
    }

    public CourseTodoAdapter(List<CourseTodoListBean.CourseListDataBean.CourseBean> courseList) {
        this.courseList = courseList;
    }


    /**
     * The start time is in seconds. A result of "today" or "tomorrow" depends on how far now is
     * past the course's day start, the local midnight (device time zone) before the course. If now
     * is less than a day past it, the row shows "today"; if now is up to a day before it, it
     * shows "tomorrow". Anything a full day or more away shows MM-dd.
     */
    private String formatDate(long longTime) {
        // Start times arrive in seconds; all arithmetic below is in milliseconds.
        longTime = longTime * 1000;
        Date date = new Date(longTime);
        // 'Now' comes from TimeUtils' server-based clock, not the device clock.
        long now = new Date(TimeUtils.getServerTimeMillis()).getTime();
        // Offset of the device time zone at the course instant, so a daylight-saving shift at that
        // moment is taken into account.
        long offset = TimeZone.getDefault().getOffset(longTime);
        // Adding the offset turns the instant into local wall-clock millis. Integer division
        // floors that to a whole day, and subtracting the offset turns local midnight back into an
        // instant; res is now minus that midnight. With a zero offset, a start at 122,400,000 ms
        // gives midnight 86,400,000. Now = 100,000,000 then yields res 13,600,000 (today), and now
        // = 50,000,000 yields -36,400,000 (tomorrow).
        long res = now - ((longTime + offset) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - offset);
        // Both outer branches show the start's month and day in the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        if (res <= -DateUtils.DAY_IN_MILLIS) {
            return sdf.format(date);
        } else if (res < 0) {
            return AppContext.getInstance().getString(R.string.date_tomorrow);
        } else if (res < DateUtils.DAY_IN_MILLIS) {
            return AppContext.getInstance().getString(R.string.date_today);
        } else {
            return sdf.format(date);
        }
    }

    /**
     * Both arguments are in seconds and are formatted as HH:mm in the device time zone, giving for
     * example '09:00-10:30'.
     */
    private String formatTimeRange(long start, long end) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date startDate = new Date(start * 1000);
        Date endDate = new Date(end * 1000);
        return String.format("%s-%s", sdf.format(startDate), sdf.format(endDate));
    }

    /**
     * Full weekday name of the start time in the default locale.
     */
    private String formatWeekday(long longTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date date = new Date(longTime * 1000);
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public CourseTodoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CourseTodoViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    public void setClickListener(OnCourseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Binds one row, setting every visual property in both branches because holders are recycled.
     * The first row hides its top timeline segment with INVISIBLE, which keeps the space the
     * segment occupies.
     */
    public void bindItem(CourseTodoViewHolder viewHolder, int position) {
        if (position == 0) {
            viewHolder.topLineView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.topLineView.setVisibility(View.VISIBLE);
        }
        final CourseBean courseBean = courseList.get(position);
        //日期
        String date = formatDate(courseBean.getStartTime());
        viewHolder.dateText.setText(date);
        // Highlighting compares the produced text with the 'today' string, so it follows
        // formatDate exactly; a course shown as 'tomorrow' or MM-dd stays in the plain colors.
        if (date.equals(AppContext.getInstance().getString(R.string.date_today))) {
            viewHolder.dateText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            viewHolder.weekText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            viewHolder.timeText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            viewHolder.circleView.setBackgroundResource(R.mipmap.icon_circle_highlight);
        } else {
            viewHolder.dateText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorBlack));
            viewHolder.weekText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorGray));
            viewHolder.timeText.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorGray));
            viewHolder.circleView.setBackgroundResource(R.drawable.bg_time_point);
        }
        //星期
        viewHolder.weekText.setText(formatWeekday(courseBean.getStartTime()));
        //时间
        viewHolder.timeText.setText(formatTimeRange(courseBean.getStartTime(), courseBean.getEndTime()));
        //课程背景
        viewHolder.courseInfoLayout.setBackgroundResource(ResourceLookup.subjectBackground(courseBean.getSubject()));
        //课程Tag
        viewHolder.tagImage.setBackgroundResource(ResourceLookup.subjectIcon(courseBean.getSubject()));
        //课程科目
        viewHolder.subjectText.setText(ResourceLookup.subjectName(courseBean.getSubject()));
        //课程类型
        viewHolder.typeText.setText(ResourceLookup.courseTypeName(courseBean.getCourseType()));
        //老师姓名
        viewHolder.teacherText.setText(courseBean.getTrueName());
        //老师介绍
        String level = ResourceLookup.teacherLevelName(courseBean.getTeacherGrade());
        // Teaching age appears only when it is positive; otherwise the empty string leaves a
        // trailing space after the level.
        String age = courseBean.getSchoolAge() > 0 ? AppContext.getInstance().getString(R.string.course_teacher_age, courseBean.getSchoolAge()) : "";
        viewHolder.teacherIntroText.setText(String.format("%s %s", level, age));

        // A courseware id above zero means the courseware is ready. Each branch hides the other
        // section if this holder inflated it earlier for another row.
        if (courseBean.getCwId() > 0) {
            //课件已准备好
            if (viewHolder.coursewareUnreadyText != null) {
                viewHolder.coursewareUnreadyText.setVisibility(View.GONE);
            }
            // A ViewStub can inflate only once, so a null ready layout is the sign that the stub
            // has not been used. After inflating, initReadyViews looks the new views up in the
            // row.
            if (viewHolder.coursewareReadyLayout == null) {
                viewHolder.coursewareReadyStub.inflate();
                viewHolder.initReadyViews();
            }
            viewHolder.coursewareReadyLayout.setVisibility(View.VISIBLE);
            //课件内容预览
            List<String> tips = courseBean.getPointsInfo();
            if (tips == null) {
                tips = new ArrayList<>();
            }
            // Tip visibility is decided before padding, because after padding the list is never
            // empty.
            if (tips.size() == 0) {
                viewHolder.ackTipView.setVisibility(View.GONE);
            } else {
                viewHolder.ackTipView.setVisibility(View.VISIBLE);
            }
            // Pads to three entries so the three get calls below stay in range; entries past the
            // third are not shown.
            while (tips.size() < 3) {
                tips.add("");
            }
            viewHolder.ack1Text.setText(tips.get(0));
            viewHolder.ack2Text.setText(tips.get(1));
            viewHolder.ack3Text.setText(tips.get(2));
            //开始上课按钮
            if (FileUtils.isEmpty(courseBean.getCourseBtnLabel())) {
                viewHolder.startButton.setVisibility(View.GONE);
            } else {
                viewHolder.startButton.setVisibility(View.VISIBLE);
                viewHolder.startButton.setText(courseBean.getCourseBtnLabel());
            }
            // Only roomReady 1 gets the active style and a click listener. Any other value gets
            // the gray style, and the listener is cleared so a recycled holder cannot keep a
            // previous row's handler.
            if (courseBean.getRoomReady() == 1) {
                viewHolder.startButton.setBackgroundResource(R.drawable.bg_btn_r6_blue_selector);
                viewHolder.startButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorWhite));
                viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onCourseClick(courseBean);
                        }
                    }
                });
            } else {
                viewHolder.startButton.setBackgroundResource(R.drawable.bg_btn_r6_white_with_gray_stroke);
                viewHolder.startButton.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorGray));
                viewHolder.startButton.setOnClickListener(null);
            }
        } else {
            //课件未准备好
            if (viewHolder.coursewareReadyLayout != null) {
                viewHolder.coursewareReadyLayout.setVisibility(View.GONE);
            }
            // The not-ready notice uses the same once-only inflate, with a null text field as the
            // marker.
            if (viewHolder.coursewareUnreadyText == null) {
                viewHolder.coursewareUnreadyStub.inflate();
                viewHolder.initUnreadyViews();
            }
            viewHolder.coursewareUnreadyText.setVisibility(View.VISIBLE);
        }


    }

    public CourseTodoViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_course_todo_list_item, viewGroup, false);
        return new CourseTodoViewHolder(itemView);
    }

    /**
     * Field initializers run after super(itemView) returns, so findView can already read itemView
     * while these fields are set. The courseware fields stay null until their stub is inflated.
     */
    class CourseTodoViewHolder extends RecyclerView.ViewHolder {

        View topLineView = findView(R.id.v_top_line);

        View circleView = findView(R.id.iv_circle);

        TextView dateText = (TextView) findView(R.id.tv_date);

        TextView weekText = (TextView) findView(R.id.tv_week);

        TextView timeText = (TextView) findView(R.id.tv_time);

        View courseInfoLayout = findView(R.id.rl_course_info);

        ImageView tagImage = (ImageView) findView(R.id.iv_tag);

        TextView subjectText = (TextView) findView(R.id.tv_subject);

        TextView typeText = (TextView) findView(R.id.tv_type);

        TextView teacherText = (TextView) findView(R.id.tv_teacher);

        TextView teacherIntroText = (TextView) findView(R.id.tv_teacher_intro);

        ViewStub coursewareReadyStub = (ViewStub) findView(R.id.vs_courseware_ready);

        ViewStub coursewareUnreadyStub = (ViewStub) findView(R.id.vs_courseware_unready);

        /**
         * Null until the ready stub is inflated; bindItem uses that null to decide whether to
         * inflate.
         */
        View coursewareReadyLayout;

        View ackTipView;

        TextView ack1Text;

        TextView ack2Text;

        TextView ack3Text;

        TextView startButton;

        /**
         * Null until the not-ready stub is inflated, and tested the same way in bindItem.
         */
        TextView coursewareUnreadyText;

        public CourseTodoViewHolder(View itemView) {
            super(itemView);
        }

        private View findView(int id) {
            return itemView.findViewById(id);
        }

        private void initReadyViews() {
            coursewareReadyLayout = findView(R.id.rl_courseware_ready);
            ackTipView = findView(R.id.tv_ack_tip);
            ack1Text = (TextView) findView(R.id.tv_ack1);
            ack2Text = (TextView) findView(R.id.tv_ack2);
            ack3Text = (TextView) findView(R.id.tv_ack3);
            startButton = (TextView) findView(R.id.tv_start);
        }

        private void initUnreadyViews() {
            coursewareUnreadyText = (TextView) findView(R.id.tv_courseware_unready);
        }
    }
}

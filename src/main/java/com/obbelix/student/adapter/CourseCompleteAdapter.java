/*
 * RecyclerView adapter that renders finished courses, one row per element of the list it was
 * given. Each row shows the subject, either the course type or a lesson number, and a date with
 * start and end times. Rows marked selected get a status marker and a tinted background. A tap
 * reports the row's position to an optional IntValueListener set through setClickListener.
 */
package com.obbelix.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.student.R;
import com.obbelix.student.listener.IntValueListener;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.lookup.ResourceLookup;

import java.util.List;

/**
 * 完整课程列表adapter
 */

public class CourseCompleteAdapter extends RecyclerView.Adapter<CourseCompleteAdapter.CourseCompleteViewHolder> {

    /**
     * Kept by reference, not copied; getItemCount and bindItem read it directly, so changes made
     * by the caller need a RecyclerView notify call before they show.
     */
    private List<CourseCompleteListBean.CourseListDataBean.CourseBean> courseList;

    /**
     * May stay null, in which case taps are ignored.
     */
    private IntValueListener clickListener;

    public CourseCompleteAdapter(List<CourseCompleteListBean.CourseListDataBean.CourseBean> courseList) {
        this.courseList = courseList;
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public CourseCompleteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CourseCompleteViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    /**
     * Fills a row from the course at position. Holders are reused across rows, so every branch
     * sets both visibility states and the background explicitly. Leaving one out would carry a
     * previous row's state over.
     */
    public void bindItem(CourseCompleteViewHolder viewHolder, final int position) {
        CourseCompleteListBean.CourseListDataBean.CourseBean courseBean = courseList.get(position);

        //科目
        viewHolder.subjectText.setText(ResourceLookup.subjectName(courseBean.getSubject()));
        //课程类型
        viewHolder.typeText.setText(ResourceLookup.courseTypeName(courseBean.getCourseType()));
        //是否有课序号
        int sequence = courseBean.getSequence();
        // Only course type 1 with a positive sequence shows a lesson label in place of the type
        // text; sequence 3 gives '第3课' and hides the type. Every other case shows the type and
        // hides the label.
        if (courseBean.getCourseType() == 1 && sequence > 0) {
            viewHolder.sequenceText.setText(String.format("第%s课", sequence));
            viewHolder.sequenceText.setVisibility(View.VISIBLE);
            viewHolder.typeText.setVisibility(View.GONE);
        } else {
            viewHolder.typeText.setVisibility(View.VISIBLE);
            viewHolder.sequenceText.setVisibility(View.GONE);
        }
        //日期
        long startTime = courseBean.getStartTime();
        long endTime = courseBean.getEndTime();
        // Date label of the start, then the start and end time labels joined by '-', all produced
        // by TimeUtils.
        String formatTime = TimeUtils.getDateLabel(startTime) + " " + TimeUtils.getTimeLabel(startTime) + "-" + TimeUtils.getTimeLabel(endTime);
        viewHolder.dateText.setText(formatTime);
        //点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onValueChanged(position);
                }
            }
        });
        //背景色
        if (courseBean.isSelected()) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setBackgroundColor(0x152A89FF);
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundColor(0xFFFFF);
        }
    }

    public void setClickListener(IntValueListener clickListener) {
        this.clickListener = clickListener;
    }

    public CourseCompleteViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_course_complete_list_item, viewGroup, false);
        return new CourseCompleteViewHolder(itemView);
    }

    class CourseCompleteViewHolder extends RecyclerView.ViewHolder {

        View statusView;

        View contentLayout;

        TextView subjectText;

        TextView typeText;

        TextView dateText;

        TextView sequenceText;

        public CourseCompleteViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.v_status);
            contentLayout = itemView.findViewById(R.id.ll_content);
            subjectText = (TextView) itemView.findViewById(R.id.tv_subject);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            sequenceText = (TextView) itemView.findViewById(R.id.tv_sequence);

        }
    }
}

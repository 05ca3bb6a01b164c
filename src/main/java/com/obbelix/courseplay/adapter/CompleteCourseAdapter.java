/*
 * Shows completed-course beans as RecyclerView rows. onCreateViewHolder inflates the row layout
 * into a CompleteViewHolder, and onBindViewHolder fills it with the cover image through
 * ImageLoader, the subject name, either a lesson-number label or the course-type name, and a date
 * with a start–end time range. Tapping a row hands that row's bean to the OnItemClickListener.
 * setData only stores the list reference, so the caller must notify the RecyclerView after
 * changing it.
 */
package com.obbelix.courseplay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.res.R;
import com.obbelix.student_lib.bean.CourseCompleteListBean;
import com.obbelix.student_lib.lookup.ResourceLookup;
import com.obbelix.student_lib.web.ImageLoader;

import java.util.List;

public class CompleteCourseAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CourseCompleteListBean.CourseListDataBean.CourseBean> data;
    private OnItemClickListener listener;

    public CompleteCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CompleteViewHolder
        // instances.
        bindViewHolder((CompleteViewHolder) holder, position);
    }

    public void bindViewHolder(CompleteViewHolder holder, final int position) {
        final CourseCompleteListBean.CourseListDataBean.CourseBean course = data.get(position);
        String cover = course.getCover();
        ImageLoader.getInstance(context).display(cover, holder.coverView);
        holder.subjectView.setText(ResourceLookup.subjectName(course.getSubject()));
        holder.courseTypeView.setText(ResourceLookup.courseTypeName(course.getCourseType()));
        int sequence = course.getSequence();
        // Course type 1 with a positive sequence shows the numbered label in place of the type
        // name; for example, sequence 3 formats as "第3课". Both branches set both visibilities
        // because recycled holders keep whatever the previous binding left.
        if (course.getCourseType() == 1 && sequence > 0) {
            holder.sequenceView.setText(String.format("第%s课", sequence));
            holder.sequenceView.setVisibility(View.VISIBLE);
            holder.courseTypeView.setVisibility(View.GONE);
        } else {
            holder.courseTypeView.setVisibility(View.VISIBLE);
            holder.sequenceView.setVisibility(View.GONE);
        }

        long startTime = course.getStartTime();
        long endTime = course.getEndTime();
        // The row text is the date label of the start time, a space, then the start and end time
        // labels joined by "-".
        holder.courseTimeView.setText(TimeUtils.getDateLabel(startTime) + " "
                + TimeUtils.getTimeLabel(startTime) + "-" + TimeUtils.getTimeLabel(endTime));
        // A new listener is attached on every bind. It captures this row's bean and reads the
        // adapter's listener at tap time, so a listener set after binding still gets clicks, and
        // none is fired while it is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(course);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(CourseCompleteListBean.CourseListDataBean.CourseBean course);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference without copying, and no change notification is sent.
     */
    public void setData(List<CourseCompleteListBean.CourseListDataBean.CourseBean> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCompleteViewHolder(parent, viewType);
    }

    public CompleteViewHolder createCompleteViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false lets the row use the parent's layout params
        // while the RecyclerView adds the view itself.
        return new CompleteViewHolder(LayoutInflater.from(context).inflate(R.layout.view_show_all_course_list_item, parent, false));
    }

    class CompleteViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView subjectView;
        TextView courseTypeView;
        TextView sequenceView;
        TextView courseTimeView;

        public CompleteViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.view_cover);
            subjectView = (TextView) itemView.findViewById(R.id.view_subject);
            courseTypeView = (TextView) itemView.findViewById(R.id.view_course_type);
            sequenceView = (TextView) itemView.findViewById(R.id.view_course_sequence);
            courseTimeView = (TextView) itemView.findViewById(R.id.view_course_time);
        }
    }
}

/*
 * Shows related-course beans as RecyclerView rows. onCreateViewHolder inflates the course list
 * item layout into an ItemViewHolder, and onBindViewHolder fills it with the cover image, the
 * subject name, a lesson label or the course-type name, and a date and time range. Row taps are
 * passed to the OnItemClickListener with the bound bean. setData only stores the list, so callers
 * must notify the RecyclerView themselves.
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
import com.obbelix.student_lib.bean.CourseRelatedBean;
import com.obbelix.student_lib.lookup.ResourceLookup;
import com.obbelix.student_lib.web.ImageLoader;

import java.util.List;

public class CourseRelatedAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CourseRelatedBean.DataBean> data;
    private OnItemClickListener listener;

    public CourseRelatedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so nothing is bound before setData.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid only because onCreateViewHolder creates ItemViewHolder instances
        // exclusively.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public void bindViewHolder(ItemViewHolder holder, final int position) {
        final CourseRelatedBean.DataBean bean = data.get(position);
        String cover = bean.getCover();
        ImageLoader.getInstance(context).display(cover, holder.coverView);
        holder.subjectView.setText(ResourceLookup.subjectName(bean.getSubject()));
        holder.courseTypeView.setText(ResourceLookup.courseTypeName(bean.getCourse_type()));
        // The bean exposes its times as int values, which are passed unchanged to the TimeUtils
        // label methods.
        int startTime = bean.getStart_time();
        int endTime = bean.getEnd_time();
        int sequence = bean.getSequence();
        // Course type 1 with a sequence above zero shows the numbered lesson label and hides the
        // type name; for example, sequence 2 becomes "第2课". Both views are set in each branch
        // because recycled holders keep earlier visibility.
        if (bean.getCourse_type() == 1 && sequence > 0) {
            holder.sequenceView.setText(String.format("第%s课", sequence));
            holder.sequenceView.setVisibility(View.VISIBLE);
            holder.courseTypeView.setVisibility(View.GONE);
        } else {
            holder.courseTypeView.setVisibility(View.VISIBLE);
            holder.sequenceView.setVisibility(View.GONE);
        }

        holder.courseTimeView.setText(TimeUtils.getDateLabel(startTime) + " "
                + TimeUtils.getTimeLabel(startTime) + "-" + TimeUtils.getTimeLabel(endTime));
        // The listener field is read when the row is tapped, not when it is bound, so a later
        // setOnItemClickListener still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(bean);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(CourseRelatedBean.DataBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference only; the caller must trigger a refresh afterwards.
     */
    public void setData(List<CourseRelatedBean.DataBean> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching lets the row's layout params resolve against
        // the RecyclerView, which adds the view itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_course_list_item, parent, false));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView subjectView;
        TextView courseTypeView;
        TextView sequenceView;
        TextView courseTimeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.view_cover);
            subjectView = (TextView) itemView.findViewById(R.id.view_subject);
            courseTypeView = (TextView) itemView.findViewById(R.id.view_course_type);
            sequenceView = (TextView) itemView.findViewById(R.id.view_course_sequence);
            courseTimeView = (TextView) itemView.findViewById(R.id.view_course_time);
        }
    }
}

/*
 * RecyclerView adapter that shows each FAQ entry as a row with its question and answer text,
 * inflating rows with the Context given at construction.
 */
package com.obbelix.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.student.R;
import com.obbelix.student_lib.bean.SettingQABean;

import java.util.List;

/**
 * 描述：FAQ 列表
 */

public class QaAdapter extends RecyclerView.Adapter<QaAdapter.QaViewHolder> {

    /**
     * Used for the row inflater instead of the parent view's context.
     */
    private Context context;
    private List<SettingQABean.DataEntity.FaqEntity> faqList;

    public QaAdapter(Context context, List<SettingQABean.DataEntity.FaqEntity> faqList) {
        this.context = context;
        this.faqList = faqList;
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    @Override
    public QaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(QaViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    /**
     * Only sets the two texts, so a recycled holder is fully overwritten by the entry at position.
     */
    public void bindItem(QaViewHolder viewHolder, int position) {
        viewHolder.questionText.setText(faqList.get(position).getQ());
        viewHolder.answerText.setText(faqList.get(position).getA());
    }

    public QaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_qa_list, parent, false);
        return new QaViewHolder(itemView);
    }

    /**
     * Looks up the two text views once per holder, so binding does no view searches.
     */
    public class QaViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public TextView questionText, answerText;

        public QaViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            initViews();
        }

        private void initViews() {
            questionText = (TextView) rootView.findViewById(R.id.tv_qa_title);
            answerText = (TextView) rootView.findViewById(R.id.tv_qa_content);
        }
    }

}

/*
 * Builds one rating row per pass name given to setLabels, plus a free-text remark, and turns the
 * per-pass scores into a JSON payload. setLabels copies the names, and rebuildPassViews recreates
 * the PassView rows and a fresh score array of the same length. Each row's listener writes its
 * score into that array by index, shows the score on the row, reports validity once every pass is
 * nonzero, and signals a change.
 */
package com.obbelix.student.evaluation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.student.R;
import com.obbelix.student.bean.PassEvaluateBean;
import com.obbelix.student.widget.PassView;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.CommRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 点评评价<br>
 * <ul>
 * <li>关卡评</li>
 * <li>留言点评</li>
 * </ul>
 * 关卡评：有多少个关卡就有多少个PassView，全部关卡都评分后才有效<br>
 */
public class PassEvaluation extends Evaluation {
    private LinearLayout passBodyLayout;
    private EditText remarkEdit;
    /**
     * setLabels replaces the names in this list.
     */
    private List<String> passNames = new ArrayList<String>();
    /**
     * Parallel to passNames: slot i holds the truncated star count for pass i, with 0 meaning
     * unrated. It stays null until rebuildPassViews runs with at least one name.
     */
    private int[] pointScores;

    private String courseId;
    private int courseNo;

    public PassEvaluation(Activity parent, String courseId, int courseNo) {
        this.courseId = courseId;
        this.courseNo = courseNo;

        ViewStub stub = (ViewStub) parent.findViewById(R.id.vs_eval_paid_2);
        stub.inflate();

        passBodyLayout = (LinearLayout) parent.findViewById(R.id.ll_pass_body);
        remarkEdit = (EditText) parent.findViewById(R.id.et_remark);
    }

    /**
     * 构建关卡评分视图
     */
    private void rebuildPassViews() {
        passBodyLayout.removeAllViews();
        // With no names the rows are cleared and the score array is left as it was; buildPayload
        // then sends an empty list because it loops over passNames.
        if (passNames.isEmpty()) {
            return;
        }

        pointScores = new int[passNames.size()];

        LinearLayout.LayoutParams lp;

        for (int i = 0; i < passNames.size(); ++i) {
        	final PassView passView = new PassView(AppContext.getContext());
            // Passes are numbered from 1, so the name at index 0 is shown after 关卡1.
            passView.setName(String.format("关卡%d：%s", i + 1, passNames.get(i)));
            // A final copy of i lets each row's listener write to its own slot in pointScores.
            final int index = i;
            passView.setOnRatingChangeListener(new CommRatingBar.RatingChangeListener() {

                @Override
                public void onRatingChanged(CommRatingBar ratingBarView,
                                            float rating) {
                    int score = (int) rating;
                    pointScores[index] = score;

                    passView.setIndicatorVisibility(View.VISIBLE);
                    passView.setIndicator(score);

                    // 所有的关卡都被评价了
                    if (allPassed()) {
                        notifyValidity(true);
                    }

                    notifyChanged();
                }
            });

            // The first row keeps the default params from addView, while later rows get
            // match-parent width, 62dp height and a 15dp top margin.
            if (0 < i) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UiUtils.dipToPx(62.0F));
                lp.setMargins(0, UiUtils.dipToPx(15.0F), 0, 0);
                passView.setLayoutParams(lp);
            }

            // passBodyLayout is cleared above, so calling setLabels again shows each new name once
            // and resets all scores.
            passBodyLayout.addView(passView);
        }
    }

    /**
     * 判断是否所有的关卡都评价完了
     */
    private boolean allPassed() {
        // An unrated pass holds 0, so one untouched row is enough to make this false.
        for (int i = 0; i < passNames.size(); ++i) {
            if (0 == pointScores[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public JSONObject buildPayload() {
        List<Integer> points = new ArrayList<Integer>();
        for (int i = 0; i < passNames.size(); ++i) {
            // Scores follow pass order, with 0 for any pass not yet rated.
            points.add(pointScores[i]);
        }

        PassEvaluateBean eval = new PassEvaluateBean();
        eval.setCourseId(courseId);
        eval.setCourseNo(courseNo);
        eval.setEvalContent(new PassEvaluateBean.EvalContentBean());
        eval.getEvalContent().setPointStar(points);
        eval.getEvalContent().setEvalRemark(remarkEdit.getText().toString());

        JSONObject object = null;

        try {
            // Any exception is printed and null is returned, so callers have to handle a null
            // payload.
            object = new JSONObject(JsonUtils.toJson(eval));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public void setLabels(List<String> labels) {
        // Replaces the names, then rebuilds all pass views.
        passNames.clear();
        passNames.addAll(labels);
        rebuildPassViews();
    }
}

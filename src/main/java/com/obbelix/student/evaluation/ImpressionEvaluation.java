/*
 * Runs a two-rating form, course experience and teaching impression, each with its own
 * star-dependent tag row and free-text advice field, and packs everything into a JSON payload. The
 * constructor inflates the vs_eval_test_analysis stub and registers this object on both rating
 * bars. onRatingChanged stores the truncated star count, reveals that rating's detail panel the
 * first time, and rebuilds its tag row from the string array chosen for the new star count.
 * Validity is reported once both ratings are nonzero, and buildPayload reads the selected tags and
 * advice text straight from the views.
 */
package com.obbelix.student.evaluation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.student.R;
import com.obbelix.student.bean.ImpressionEvaluateBean;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.CommRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <ul>
 * <li>课程体验</li>
 * <li>教学观感</li>
 * </ul>
 * 星级不同，可选的标签不同<br>
 */
public class ImpressionEvaluation extends Evaluation implements CommRatingBar.RatingChangeListener {

    /**
     * Truncated whole-star values, 0 until the matching bar first reports; they choose the tag
     * arrays and gate validity.
     */
    private int impressionStar, experienceStar;
    private CommRatingBar impressionBar, experienceBar;

    /**
     * Each row is redrawn after its detail panel is first revealed; panels hold the tag row and
     * advice field.
     */
    private View impressionRow, experienceRow;
    private View impressionIndicator, experienceIndicator;
    private View impressionPanel, experiencePanel;

    private TextView impressionStarText, experienceStarText;
    private LinearLayout impressionOptsLayout, experienceOptsLayout;
    private EditText impressionAdvice, experienceAdvice;

    private String courseId;
    private int courseNo;

    public ImpressionEvaluation(Activity parent, String courseId, int courseNo) {
        this.courseId = courseId;
        this.courseNo = courseNo;

        // Every view looked up below lives in this stub's layout, so the stub has to be inflated
        // first.
        ViewStub stub = (ViewStub) parent.findViewById(R.id.vs_eval_test_analysis);
        stub.inflate();

        experienceRow = parent.findViewById(R.id.rll_experience);
        impressionRow = parent.findViewById(R.id.rll_impression);
        experiencePanel = parent.findViewById(R.id.ll_experience_detail);
        impressionPanel = parent.findViewById(R.id.ll_impression_detail);
        experienceIndicator = parent.findViewById(R.id.rl_experience_indicator);
        impressionIndicator = parent.findViewById(R.id.rl_impression_indicator);
        experienceStarText = (TextView) parent.findViewById(R.id.tv_experience_star_num);
        impressionStarText = (TextView) parent.findViewById(R.id.tv_impression_star_num);
        experienceBar = (CommRatingBar) parent.findViewById(R.id.crb_experience);
        impressionBar = (CommRatingBar) parent.findViewById(R.id.crb_impression);

        experienceOptsLayout = (LinearLayout) parent.findViewById(R.id.ll_exp_opts);
        impressionOptsLayout = (LinearLayout) parent.findViewById(R.id.ll_imp_opts);
        experienceAdvice = (EditText) parent.findViewById(R.id.et_exp_advice);
        impressionAdvice = (EditText) parent.findViewById(R.id.et_imp_advice);

        // Both bars share this listener, and onRatingChanged branches on the view id.
        experienceBar.setOnRatingChangeListener(this);
        impressionBar.setOnRatingChangeListener(this);
    }

    private void rebuildExperienceOpts() {
        // Clearing first means a rating change discards tags already selected under the old star
        // count.
        experienceOptsLayout.removeAllViews();

        LinearLayout.LayoutParams lp;
        String[] named = experienceOptions();
        int index = 0;

        for (String name : named) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UiUtils.dipToPx(28.0F));

            // All tags but the first get a 15dp left margin; each is wrap-content wide and 28dp
            // high.
            if (0 != index) {
                lp.setMargins(UiUtils.dipToPx(15.0F), 0, 0, 0);
            }

            TextView textView = (TextView) View.inflate(AppContext.getContext(), R.layout.view_evaluation_opt,
                    null);
            textView.setText(name);
            textView.setLayoutParams(lp);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping flips the selected flag, which buildPayload reads to collect the
                    // chosen tags.
                    view.setSelected(view.isSelected() ? false : true);
                }
            });

            experienceOptsLayout.addView(textView);

            index++;
        }
    }

    private void rebuildImpressionOpts() {
        // Built the same way as the experience row, but fed from impressionOptions and filling
        // impressionOptsLayout.
        impressionOptsLayout.removeAllViews();

        LinearLayout.LayoutParams lp;
        String[] named = impressionOptions();
        int index = 0;

        for (String name : named) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UiUtils.dipToPx(28.0F));

            if (0 != index) {
                lp.setMargins(UiUtils.dipToPx(15.0F), 0, 0, 0);
            }

            TextView textView = (TextView) View.inflate(AppContext.getContext(), R.layout.view_evaluation_opt,
                    null);
            textView.setText(name);
            textView.setLayoutParams(lp);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    view.setSelected(view.isSelected() ? false : true);
                }
            });

            impressionOptsLayout.addView(textView);

            index++;
        }
    }

    /**
     * 课程体验星级不同项目不同
     */
    private String[] experienceOptions() {
        // 1 star and any unmatched value, 0 included, fall back to the star-1 array; 2 through 5
        // each have their own array.
        int optsId = R.array.experience_star_1_opts;
        Context context = AppContext.getContext();

        switch (experienceStar) {
            case 2:
                optsId = R.array.experience_star_2_opts;
                break;
            case 3:
                optsId = R.array.experience_star_3_opts;
                break;
            case 4:
                optsId = R.array.experience_star_4_opts;
                break;
            case 5:
                optsId = R.array.experience_star_5_opts;
                break;
            default:
                break;
        }

        return context.getResources().getStringArray(optsId);
    }

    /**
     * 教学观感，各星级间项目不同
     */
    private String[] impressionOptions() {
        // Impression tags come in three groups: 1, 2 and unmatched values such as 0 use the 1_2
        // array, 3 has its own, and 4 and 5 share one; e.g. 5 stars picks
        // impression_star_4_5_opts.
        int optsId = R.array.impression_star_1_2_opts;
        Context context = AppContext.getContext();

        switch (impressionStar) {
            case 3:
                optsId = R.array.impression_star_3_opts;
                break;
            case 4:
            case 5:
                optsId = R.array.impression_star_4_5_opts;
                break;
            default:
                break;
        }

        return context.getResources().getStringArray(optsId);
    }

    @Override
    public void onRatingChanged(CommRatingBar ratingBar, float rating) {
        int resId = ratingBar.getId();

        if (R.id.crb_experience == resId) { // 课程体验
            experienceStar = (int) rating;

            // 两项评分都点了
            if (impressionStar > 0) {
                // Nothing in this class sends false, so the listener only ever hears that the form
                // became valid.
                notifyValidity(true);
            }

            // The panel is shown only on the first positive rating; later changes leave its
            // visibility alone.
            if (rating > 0 && View.GONE == experiencePanel.getVisibility()) {
                experiencePanel.setVisibility(View.VISIBLE);
                experienceIndicator.setVisibility(View.VISIBLE);
                experienceRow.postInvalidate();
            }

            // Uses the stored int, so a rating of 4.5 is shown as 4星.
            experienceStarText.setText(String.format("%d星", experienceStar));
            // Has to follow the experienceStar assignment, because experienceOptions reads that
            // field to pick the array.
            rebuildExperienceOpts();

            notifyChanged();

        } else if (R.id.crb_impression == resId) { // 教学观感
            impressionStar = (int) rating;

            if (experienceStar > 0) {
                notifyValidity(true);
            }

            if (rating > 0 && View.GONE == impressionPanel.getVisibility()) {
                impressionPanel.setVisibility(View.VISIBLE);
                impressionIndicator.setVisibility(View.VISIBLE);
                impressionRow.invalidate();
            }

            impressionStarText.setText(String.format("%d星", impressionStar));
            // Has to follow the impressionStar assignment, because impressionOptions reads that
            // field.
            rebuildImpressionOpts();

            notifyChanged();
        }
    }

    @Override
    public JSONObject buildPayload() {
        // 选中的课程标签
        int count = experienceOptsLayout.getChildCount();
        TextView tv;
        List<String> courseLabels = new ArrayList<String>();
        // Only tags still in the layout are seen, so picks made before the last rebuild are gone.
        for (int i = 0; i < count; ++i) {
            tv = (TextView) experienceOptsLayout.getChildAt(i);
            if (tv.isSelected()) {
                courseLabels.add(tv.getText().toString());
            }
        }
        // 课程评价
        String courseContent = experienceAdvice.getText().toString();

        // 选中的老师标签
        count = impressionOptsLayout.getChildCount();
        List<String> teacherLabels = new ArrayList<String>();
        for (int i = 0; i < count; ++i) {
            tv = (TextView) impressionOptsLayout.getChildAt(i);
            if (tv.isSelected()) {
                teacherLabels.add(tv.getText().toString());
            }
        }
        // 老师评价
        String teacherContent = impressionAdvice.getText().toString();

        // Experience fills the course fields and impression the teacher fields; advice text is
        // sent as typed, possibly empty.
        ImpressionEvaluateBean eval = new ImpressionEvaluateBean();
        eval.setCourseId(courseId);
        eval.setCourseNo(courseNo);
        eval.setEvalContent(new ImpressionEvaluateBean.EvalContentBean());
        eval.getEvalContent().setCourseStar(experienceStar);
        eval.getEvalContent().setCourseLabel(courseLabels);
        eval.getEvalContent().setCourseContent(courseContent);
        eval.getEvalContent().setTeacherStar(impressionStar);
        eval.getEvalContent().setTeacherLabel(teacherLabels);
        eval.getEvalContent().setTeacherContent(teacherContent);

        JSONObject object = null;

        // On any exception the trace is printed and null is returned, so callers have to allow a
        // null payload.
        try {
            object = new JSONObject(JsonUtils.toJson(eval));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Takes no labels; both tag rows come only from the star-based arrays.
     */
    @Override
    public void setLabels(List<String> labels) {
    }
}

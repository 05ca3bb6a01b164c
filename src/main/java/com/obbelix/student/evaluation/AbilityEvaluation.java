/*
 * Runs a paid-course evaluation form with a main ability rating, three ability sub-ratings and an
 * experience rating, then packs them into a JSON payload. The constructor inflates the
 * vs_eval_paid_1 stub and wires all five CommRatingBar views to this object, so onRatingChanged
 * tells them apart by view id. Star counts are kept in int fields. The experience rating also
 * rebuilds a row of toggleable tag views, and buildPayload later reads their selected state.
 * Validity is reported once both the ability and experience ratings are above zero, and
 * buildPayload serializes a bean through JsonUtils into a JSONObject.
 */
package com.obbelix.student.evaluation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.json.JsonUtils;
import com.obbelix.student.R;
import com.obbelix.student.bean.AbilityEvaluateBean;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.CommRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <ul>
 * <li>教学能力</li>
 * <li>课程体验</li>
 * </ul>
 * 课程体验三星及以下和三星以上有不同的具体项目<br>
 */
public class AbilityEvaluation extends Evaluation implements CommRatingBar.RatingChangeListener {

    private CommRatingBar abilityBar, experienceBar, abilityOpt1Bar, abilityOpt2Bar, abilityOpt3Bar;
    private View abilityIndicator, experienceIndicator;
    private TextView abilityStarText, experienceStarText, abilityOpt1Indicator, abilityOpt2Indicator,
            abilityOpt3Indicator;

    /**
     * Whole-star scores truncated from the float rating; each stays 0 until its bar reports a
     * change.
     */
    private int abilityStar, experienceStar, abilityOpt1Star, abilityOpt2Star, abilityOpt3Star;

    private View abilityPanel, experiencePanel;
    private View abilityOptsPanel;
    private LinearLayout experienceOptsLayout;

    private String courseId;
    private int courseNo;

    public AbilityEvaluation(Activity parent, String courseId, int courseNo) {
        this.courseId = courseId;
        this.courseNo = courseNo;

        // The views looked up below live in this stub's layout, so the stub has to be inflated
        // before any lookup.
        ViewStub stub = (ViewStub) parent.findViewById(R.id.vs_eval_paid_1);
        stub.inflate();

        abilityPanel = parent.findViewById(R.id.rll_ability);
        experiencePanel = parent.findViewById(R.id.rll_experience);
        abilityOptsPanel = parent.findViewById(R.id.ll_ability_opts);
        experienceOptsLayout = (LinearLayout) parent.findViewById(R.id.ll_exp_opts);

        abilityBar = (CommRatingBar) parent.findViewById(R.id.crb_ability);
        abilityOpt1Bar = (CommRatingBar) parent.findViewById(R.id.crb_ability_opt1);
        abilityOpt2Bar = (CommRatingBar) parent.findViewById(R.id.crb_ability_opt2);
        abilityOpt3Bar = (CommRatingBar) parent.findViewById(R.id.crb_ability_opt3);
        experienceBar = (CommRatingBar) parent.findViewById(R.id.crb_experience);

        abilityIndicator = parent.findViewById(R.id.rl_ability_indicator);
        experienceIndicator = parent.findViewById(R.id.rll_experience_indicator);

        abilityStarText = (TextView) parent.findViewById(R.id.tv_ability_star_num);
        experienceStarText = (TextView) parent.findViewById(R.id.tv_experience_star_num);

        abilityOpt1Indicator = (TextView) parent.findViewById(R.id.tv_ability_opt1_indicator);
        abilityOpt2Indicator = (TextView) parent.findViewById(R.id.tv_ability_opt2_indicator);
        abilityOpt3Indicator = (TextView) parent.findViewById(R.id.tv_ability_opt3_indicator);

        // All five bars share this listener, and onRatingChanged branches on the view id.
        abilityBar.setOnRatingChangeListener(this);
        abilityOpt1Bar.setOnRatingChangeListener(this);
        abilityOpt2Bar.setOnRatingChangeListener(this);
        abilityOpt3Bar.setOnRatingChangeListener(this);
        experienceBar.setOnRatingChangeListener(this);
    }

    private String[] levelNames;

    /**
     * level must be below the length of R.array.ability_level. Callers pass score - 1, so 1 star
     * reads index 0, and a score of 0 (no star) has no level name: it gives "". The array is
     * loaded once and then cached.
     */
    private String levelName(int level) {
        if (null == levelNames) {
            levelNames = AppContext.getContext().getResources().getStringArray(R.array.ability_level);
        }

        return level < 0 ? "" : levelNames[level];
    }

    /**
     * 构建体验
     */
    private void rebuildExperienceOpts() {
        // Old tags are dropped first, so selections made under the previous star count are lost
        // whenever the experience rating changes.
        experienceOptsLayout.removeAllViews();

        String[] named;
        // Ratings of 3 stars or fewer, 0 included, use experience_bad, while 4 and 5 use
        // experience_good; e.g. going from 3 to 4 stars swaps the whole tag set.
        if (experienceStar <= 3) {
            named = AppContext.getContext().getResources().getStringArray(R.array.experience_bad);
        } else {
            named = AppContext.getContext().getResources().getStringArray(R.array.experience_good);
        }

        int index = 0;

        for (String name : named) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UiUtils.dipToPx(28.0F));

            // Every tag except the first gets a 15dp left margin to space the row; each is
            // wrap-content wide and 28dp high.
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
                    // Tapping flips the selected flag, and buildPayload collects the text of every
                    // tag whose flag is set.
                    view.setSelected(view.isSelected() ? false : true);
                }
            });

            experienceOptsLayout.addView(textView);

            index++;
        }
    }

    @Override
    public void onRatingChanged(CommRatingBar ratingBar, float rating) {
        // The float is truncated, so e.g. a rating of 3.5 is stored as 3 stars.
        int score = (int) rating;
        int resId = ratingBar.getId();

        if (R.id.crb_ability == resId) { // 教学能力
            abilityStar = score;

            // Only true is ever sent, and only once the other rating is also nonzero; e.g. rating
            // ability first sends nothing until experience is rated.
            if (experienceStar > 0) {
                notifyValidity(true);
            }

            // The sub-rating panel appears on the first positive rating and stays visible, since
            // nothing here hides it again.
            if (rating > 0 && View.GONE == abilityOptsPanel.getVisibility()) {
                abilityOptsPanel.setVisibility(View.VISIBLE);
                abilityIndicator.setVisibility(View.VISIBLE);
                abilityPanel.invalidate();
            }

            abilityStarText.setText(String.format("%d星", (int) rating));

            notifyChanged();

        } else if (R.id.crb_experience == resId) { // 课程体验
            experienceStar = score;

            if (abilityStar > 0) {
                notifyValidity(true);
            }

            if (rating > 0 && View.GONE == experienceOptsLayout.getVisibility()) {
                experienceOptsLayout.setVisibility(View.VISIBLE);
                experienceIndicator.setVisibility(View.VISIBLE);
                experiencePanel.invalidate();
            }

            experienceStarText.setText(String.format("%d星", (int) rating));
            // Runs after experienceStar is updated, because rebuildExperienceOpts picks its tag
            // list from that field.
            rebuildExperienceOpts();

            notifyChanged();

        } else if (R.id.crb_ability_opt1 == resId) {
            // The sub-rating branches only set their score and indicator text; they call neither
            // notifyValidity nor notifyChanged.
            abilityOpt1Star = score;

            abilityOpt1Indicator.setVisibility(View.VISIBLE);
            abilityOpt1Indicator.setText(levelName(score - 1));

        } else if (R.id.crb_ability_opt2 == resId) {
            abilityOpt2Star = score;

            abilityOpt2Indicator.setVisibility(View.VISIBLE);
            abilityOpt2Indicator.setText(levelName(score - 1));

        } else if (R.id.crb_ability_opt3 == resId) {
            abilityOpt3Star = score;

            abilityOpt3Indicator.setVisibility(View.VISIBLE);
            abilityOpt3Indicator.setText(levelName(score - 1));
        }
    }

    @Override
    public JSONObject buildPayload() {
        // 选中的体验标签
        int count = experienceOptsLayout.getChildCount();
        TextView tv;
        List<String> labels = new ArrayList<String>();
        // Only tags currently in the layout are seen, so picks made before the last rebuild are
        // not sent.
        for (int i = 0; i < count; ++i) {
            tv = (TextView) experienceOptsLayout.getChildAt(i);
            if (tv.isSelected()) {
                labels.add(tv.getText().toString());
            }
        }

        // 教学能力各分项评分
        List<Integer> details = new ArrayList<Integer>();
        // Sub-scores are sent in the fixed order opt1, opt2, opt3, with 0 for any sub-rating not
        // yet touched.
        details.add(abilityOpt1Star);
        details.add(abilityOpt2Star);
        details.add(abilityOpt3Star);

        AbilityEvaluateBean eval = new AbilityEvaluateBean();
        eval.setEvalContent(new AbilityEvaluateBean.EvalContentBean());
        eval.setCourseId(courseId);
        eval.setCourseNo(courseNo);
        // The ability rating goes out as teacher_star and the experience rating as course_star.
        eval.getEvalContent().setTeacherStar(abilityStar);
        eval.getEvalContent().setTeacherDetail(details);
        eval.getEvalContent().setCourseStar(experienceStar);
        eval.getEvalContent().setCourseLabel(labels);

        JSONObject object = null;

        // If serialization or parsing throws, the stack trace is printed and null is returned, so
        // callers have to handle a null payload.
        try {
            object = new JSONObject(JsonUtils.toJson(eval));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public void setLabels(List<String> labels) {
        // 自己没有关卡
    }
}

/*
 * Full-screen result dialog that rates a set of answers with three stars, a card background and a
 * message. When the dialog is created, onCreate binds the views, sizes the window to the screen
 * and shows the lowest rating. showExerciseTypes then adds one numbered item per answer into the
 * score container, with thin dividers between items. It counts the correct answers and rates them
 * again through showScore. Both rating methods overwrite the same star, background and message
 * views.
 */
package com.obbelix.courseplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.courseplay.view.ResultItemView;
import com.obbelix.resource.R;
import com.obbelix.student_lib.util.ScreenUtils;

public class ScoreDialog extends Dialog {

    /**
     * Constructor context, used to create the result items and dividers added to the score
     * container.
     */
    private Context context;

    private View scoreLayout;
    private ImageView starLeft;
    private ImageView starCenter;
    private ImageView starRight;
    private TextView noticeText;
    private LinearLayout scoreContainer;

    public ScoreDialog(Context context) {
        super(context, R.style.ScoreDialog);
        this.context = context;
    }

    /**
     * Sets the starting state before any answers are known, the same look as the zero-score branch
     * of showScore.
     */
    private void showLowestScore() {
        starLeft.setImageResource(R.drawable.star_gray_01);
        starCenter.setImageResource(R.drawable.star_gray_02);
        starRight.setImageResource(R.drawable.star_gray_03);
        scoreLayout.setBackgroundResource(R.drawable.card_bg_dark);
        noticeText.setText("需要更扎实的\n基础知识");
    }

    /**
     * Picks one of four ratings from the share of correct answers, and treats a total of zero as a
     * score of 0 instead of dividing. Example: 3 correct of 4 gives 0.75 and falls in the two-star
     * branch, while 4 of 4 gives 1 and reaches the three-star branch.
     */
    private void showScore(int correct, int total) {
        float percent = 0;
        if (total != 0) {
            percent = (float) correct / (float) total;
        }

        if (percent < 0.0000001) {
            starLeft.setImageResource(R.drawable.star_gray_01);
            starCenter.setImageResource(R.drawable.star_gray_02);
            starRight.setImageResource(R.drawable.star_gray_03);
            scoreLayout.setBackgroundResource(R.drawable.card_bg_dark);
            noticeText.setText("需要更扎实的\n基础知识");
        } else if (percent > 0.0000001 && percent < 0.5) {
            starLeft.setImageResource(R.drawable.star_yellow_01);
            starCenter.setImageResource(R.drawable.star_gray_02);
            starRight.setImageResource(R.drawable.star_gray_03);
            scoreLayout.setBackgroundResource(R.drawable.card_bg_light);
            noticeText.setText("需更好理解并应用\n基础知识");
        } else if (percent >= 0.5 && percent < 1) {
            starLeft.setImageResource(R.drawable.star_yellow_01);
            starCenter.setImageResource(R.drawable.star_yellow_02);
            starRight.setImageResource(R.drawable.star_gray_03);
            scoreLayout.setBackgroundResource(R.drawable.card_bg_light);
            noticeText.setText("加油！\n发散思维可以更好的掌握知识");
        } else {
            starLeft.setImageResource(R.drawable.star_yellow_01);
            starCenter.setImageResource(R.drawable.star_yellow_02);
            starRight.setImageResource(R.drawable.star_yellow_03);
            scoreLayout.setBackgroundResource(R.drawable.card_bg_light);
            noticeText.setText("太棒了！\n完美掌握");
        }
    }

    /**
     * Copies the current window attributes so only the size and gravity change, then stretches the
     * dialog to the screen width and height that ScreenUtils reports.
     */
    private void fitWindowToScreen() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = ScreenUtils.getScreenWidth(getContext());
        params.height = ScreenUtils.getScreenHeight(getContext());

        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    /**
     * Must run after onCreate has bound scoreContainer and the star views, because until then
     * those fields are null. Example: [V, X, V] adds items numbered 1 to 3 and two dividers,
     * counts 2 correct, and showScore gets 2 of 3, about 0.67, which gives two stars.
     */
    public void showExerciseTypes(ExerciseType[] types) {
        int correctCount = 0;
        for (int i = 0; i < types.length; i++) {
            ExerciseType type = types[i];
            if (type.correct) {
                correctCount += 1;
            }
            ResultItemView itemView = new ResultItemView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemView.setLayoutParams(layoutParams);
            itemView.setResult(i + 1, type.correct);
            scoreContainer.addView(itemView, layoutParams);

            // A divider follows every item except the last, so n items get n - 1 dividers, each
            // 1dp wide and 75dp tall with no layout weight.
            if (i != types.length - 1) {
                View divider = new View(context);
                divider.setBackgroundResource(R.color.result_separated);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        (int) ScreenUtils.dpToPx(context, 1), (int) ScreenUtils.dpToPx(context, 75), 0);
                dividerParams.weight = 0;
                divider.setLayoutParams(dividerParams);
                scoreContainer.addView(divider);
            }
        }

        showScore(correctCount, types.length);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is resized only after the content is set, and the views are looked up before
        // showLowestScore writes to them.
        setContentView(R.layout.layout_answer_results);
        fitWindowToScreen();
        scoreLayout = findViewById(R.id.layout_score_dialog);
        starLeft = (ImageView) findViewById(R.id.view_star_left);
        starCenter = (ImageView) findViewById(R.id.view_star_center);
        starRight = (ImageView) findViewById(R.id.view_star_right);
        noticeText = (TextView) findViewById(R.id.view_notice);
        scoreContainer = (LinearLayout) findViewById(R.id.layout_score);

        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);

        showLowestScore();

    }

    /**
     * Answer marker for showExerciseTypes, in which each constant carries whether the answer
     * counts as correct.
     */
    public enum ExerciseType {
        V(true),
        X(false),
        ;

        private boolean correct;

        ExerciseType(boolean correct) {
            this.correct = correct;
        }
    }
}

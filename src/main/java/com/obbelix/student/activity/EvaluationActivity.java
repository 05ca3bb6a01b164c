/*
 * Post-lesson evaluation form for one course. onCreate reads the course id and requests the
 * course's check points. The response decides which Evaluation variant builds the form and which
 * source tag goes with the analytics events. The evaluator reports back through EvalStateListener:
 * a validity change toggles the submit button, and a data change scrolls the form to its end.
 * Submitting posts the evaluator's JSON payload and, on success, returns RESULT_OK. Touching
 * outside a focused text field hides the soft keyboard, and closing by title bar or back key
 * reports a close event.
 */
package com.obbelix.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelix.student.R;
import com.obbelix.student.evaluation.AbilityEvaluation;
import com.obbelix.student.evaluation.EmptyEvaluation;
import com.obbelix.student.evaluation.Evaluation;
import com.obbelix.student.evaluation.ImpressionEvaluation;
import com.obbelix.student.evaluation.PassEvaluation;
import com.obbelix.student.listener.EvalStateListener;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.bean.CheckPointBean;
import com.obbelix.student_lib.base.TitleBarActivity;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.CommTitleBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluationActivity extends TitleBarActivity implements View.OnClickListener, EvalStateListener, CommTitleBarView.TitleBarListener {
    private TextView submitButton;
    private ScrollView scrollView;

    private String source;
    private String courseId;
    private Evaluation evaluator;

    /**
     * Maps the course type to an evaluator and a source tag. Type 0 gives trail with an impression
     * form. Type 1 gives an ability form for course numbers up to 3 and a pass form with the check
     * point labels from 4 on. Type 3 gives analysis with an impression form. Any other type gets
     * an EmptyEvaluation and leaves source null, so the submit, success and close events are
     * skipped, although eval_pv is still sent. A null check point creates no evaluator.
     */
    private void createEvaluator(CheckPointBean.CheckPoint checkPoint) {
        if (checkPoint != null) {
            int type = checkPoint.getCourseType();
            int courseNo = checkPoint.getCourseNo();
            switch (type) {
                case 0: {
                    this.source = "trail";
                    evaluator = new ImpressionEvaluation(this, courseId, courseNo);
                }
                break;
                case 1: {
                    // Example: type 1 with course number 3 uses the ability form, while course
                    // number 4 switches to the pass form.
                    if (courseNo <= 3) {
                        this.source = "formal_first_three";
                        evaluator = new AbilityEvaluation(this, courseId, courseNo);
                    } else {
                        this.source = "formal_follow";
                        evaluator = new PassEvaluation(this, courseId, courseNo);
                        evaluator.setLabels(checkPoint.getCpList());
                    }
                }
                break;
                case 3: {
                    this.source = "analysis";
                    evaluator = new ImpressionEvaluation(this, courseId, courseNo);
                }
                break;
                default:
                    evaluator = new EmptyEvaluation(this);
                    break;
            }
            evaluator.setListener(this);

            UserEvent pvEvent = new UserEvent("eval_pv");
            pvEvent.addEventArgs("course_id", courseId);
            pvEvent.addEventArgs("source", source);
            ReportManager.addEvent(pvEvent);
        }
    }

    private void loadCheckPoints() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);

        // The loading indicator shows for the whole request, but an evaluator is only created from
        // a successful response.
        JsonRequest checkRequest = new JsonRequest(ApiConfig.buildUrl("checkPoint"), params, new ResponseCallback<CheckPointBean>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResponse(CheckPointBean checkPointBean) {
                handleCheckPoints(checkPointBean);
            }

            public void handleCheckPoints(CheckPointBean checkPointBean) {
                if (checkPointBean != null && checkPointBean.isSuccess()) {
                    CheckPointBean.CheckPoint checkPoint = checkPointBean.getData();
                    createEvaluator(checkPoint);
                }
            }
        });
        HttpClient.execute(checkRequest);
    }

    private void submitEvaluation() {
        // A null payload sends nothing. The body is attached through setPayload rather than as
        // request parameters, which are null here.
        JSONObject body = evaluator.buildPayload();
        if (body != null) {
            JsonRequest request = new JsonRequest(ApiConfig.buildUrl("evaluate"),
                    null, new ResponseCallback<BBObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onResponse(BBObject response) {
                    // Only a successful response closes the form, and RESULT_OK tells the caller
                    // the evaluation was saved.
                    if (response != null && response.isSuccess()) {
                        if (!TextUtils.isEmpty(source)) {
                            UserEvent pvEvent = new UserEvent("eval_success");
                            pvEvent.addEventArgs("course_id", courseId);
                            pvEvent.addEventArgs("source", source);
                            ReportManager.addEvent(pvEvent);
                        }

                        UiUtils.showToast(getString(R.string.eval_success));
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            request.setPayload(body);
            HttpClient.execute(request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("course_id");
        loadCheckPoints();
    }

    private void trackClose() {
        if (!TextUtils.isEmpty(source)) {
            UserEvent pvEvent = new UserEvent("eval_close");
            pvEvent.addEventArgs("course_id", courseId);
            pvEvent.addEventArgs("source", source);
            ReportManager.addEvent(pvEvent);
        }
    }

    @Override
    public View createContent() {
        // Both views are kept in fields because the later callbacks onValidChanged and
        // onDataChanged use them.
        View content = LayoutInflater.from(this).inflate(R.layout.view_evaluation, null);
        scrollView = (ScrollView) content.findViewById(R.id.sv_content_area);
        submitButton = (TextView) content.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        return content;
    }

    @Override
    public void onValidChanged(boolean valid) {
        submitButton.setEnabled(valid);
    }

    /**
     * Compares the touch point with the view's rectangle in window coordinates. The bounds are
     * exclusive, so a touch exactly on an edge counts as outside. Example: a field at left 100 and
     * top 200, 300 wide and 50 high, spans x 100 to 400 and y 200 to 250, so a touch at (50, 220)
     * is outside. Returns false when no view is focused or the focused view is not an EditText.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        boolean isOutSide = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            boolean isInEt = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            isOutSide = !isInEt;
        }
        return isOutSide;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.eval_title));
        setMenuText(getString(R.string.eval_menu));
        setBackVisibility(View.GONE);
        setTitleBarListener(this);
    }

    @Override
    public void onDataChanged() {
        // Posted so that the measurement happens after the new content has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // measure(0, 0) uses UNSPECIFIED specs, so the measured height follows the
                // content. Subtracting the visible height gives the scroll needed to reach the
                // end: 1200 measured and 800 shown scrolls to 400. A form shorter than the view is
                // clamped to 0.
                scrollView.measure(0, 0);
                int diff = scrollView.getMeasuredHeight() - scrollView.getHeight();
                if (diff < 0) {
                    diff = 0;
                }
                scrollView.scrollTo(0, diff);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The keyboard check runs only on ACTION_DOWN, before the event is dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Later events go straight to the window and then to onTouchEvent, bypassing any
        // superclass override of this method.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void onBack() {
        // The title bar back, the menu and the back key all record the close event, when a source
        // is known, before finishing.
        trackClose();
        finish();
    }

    @Override
    public void onMenu() {
        trackClose();
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The submit event is reported before sending, so it is counted even if the request later
        // fails.
        if (viewId == R.id.tv_submit) {
            if (!TextUtils.isEmpty(source)) {
                UserEvent pvEvent = new UserEvent("eval_submit");
                pvEvent.addEventArgs("course_id", courseId);
                pvEvent.addEventArgs("source", source);
                ReportManager.addEvent(pvEvent);
            }
            submitEvaluation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            trackClose();
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}

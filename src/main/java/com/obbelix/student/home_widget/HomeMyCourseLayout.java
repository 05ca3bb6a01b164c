/*
 * Renders a next-course card from a CourseTodoListBean. setCourseData takes the first listed
 * course and compares its start time with day bounds fixed in initViews. It then shows either the
 * course card with a countdown or one of two empty states. The refresh helpers fill subject,
 * cover, points text and the action button from the shared currentCourse field. Clicks become
 * analytics events, EventBus posts, a toast, a tip-dismissal counter in shared preferences, or an
 * HTTP remind request whose loading state goes through an optional HomeFragment. Every constructor
 * calls initViews first, and the other methods rely on the views it binds.
 */
package com.obbelix.student.home_widget;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.comm_lib.util.SharedPrefsUtils;
import com.obbelix.comm_lib.util.TimeUtils;
import com.obbelix.student.R;
import com.obbelix.student.bean.JumpFragmentBean;
import com.obbelix.student.fragment.HomeFragment;
import com.obbelix.student.helper.RemindHelper;
import com.obbelix.student_lib.api.ApiConfig;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.bean.CourseTodoListBean;
import com.obbelix.student_lib.bean.StartClassEvent;
import com.obbelix.student_lib.config.SubjectConfig;
import com.obbelix.student_lib.enums.CourseButtonType;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.DensityUtils;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.HttpRequest;
import com.obbelix.student_lib.web.core.HttpCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The view is its own OnClickListener, so one onClick dispatches by view id for the four views
 * registered in initViews.
 */
public class HomeMyCourseLayout extends LinearLayout implements View.OnClickListener {

    private final static String logTag = "HomeMyCourseLayout";

    private LinearLayout rootView;
    private RelativeLayout topLayout;

    private LinearLayout tipLayout;
    private ImageView closeTipIcon;
    private Button emptyButton;
    private LinearLayout countdownLayout;
    private LinearLayout courseLayout;
    private RelativeLayout emptyLayout;
    private TextView countdownTimeText;
    private TextView firstTimeValueText;
    private TextView firstTimeUnitText;
    private TextView secondTimeValueText;
    private TextView secondTimeUnitText;
    private TextView subjectText;
    private TextView abstractText;
    private ImageView coverImage;
    private Button courseButton;
    private TextView allCourseText;
    private Typeface digitTypeface;
    private ImageView emptyIcon;
    private TextView emptyTitleText;
    private TextView emptySubtitleText;
    /**
     * Countdown texts built by updateCountdown and copied to the views by refreshCountdownViews;
     * they keep their last values while an empty state is shown.
     */
    private String startTimeText;
    private String firstTimeValue;
    private String firstTimeUnit;
    private String secondTimeValue;
    private String secondTimeUnit;
    /**
     * Set by setCourseData from the first list item and read by the refresh helpers and click
     * handlers; an empty list leaves the course from an earlier call in place.
     */
    private CourseTodoListBean.CourseListDataBean.CourseBean currentCourse;
    /**
     * Local midnight of the day the view was created, in epoch seconds, the same unit as the
     * server times it is compared with.
     */
    private long todayStartTime;
    /**
     * 当天结束时间
     */
    private long todayEndTime;
    /**
     * 明天结束时间
     */
    private long tomorrowEndTime;
    /**
     * 六天后结束时间
     */
    private long sixDaysEndTime;

    /**
     * 1:去上课
     * 0:联系班主任
     */
    private int courseButtonMode;
    /**
     * 0:7天内没有课
     * 1:2天内没有课
     */
    private int emptyDayType;

    /**
     * Optional; without it remindTeacher still sends its request but shows no loading indicator.
     */
    public void setHomeFragment(final HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    private HomeFragment homeFragment;

    public HomeMyCourseLayout(Context context) {
        super(context);
        initViews();
    }

    public HomeMyCourseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeMyCourseLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly to it, and the
        // returned root is this same view, cast to LinearLayout.
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_my_course_layout, this);
        allCourseText = (TextView) rootView.findViewById(R.id.home_tv_my_course_all);
        allCourseText.setOnClickListener(this);
        courseLayout = (LinearLayout) rootView.findViewById(R.id.home_my_course_layout_type1);
        countdownLayout = (LinearLayout) rootView.findViewById(R.id.home_my_course_countdown_layout);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.home_my_course_layout_type2);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mycourse_top_lyaout);
        countdownTimeText = (TextView) rootView.findViewById(R.id.home_my_course_time);
        firstTimeValueText = (TextView) rootView.findViewById(R.id.tv_home_my_course_first_time);
        firstTimeUnitText = (TextView) rootView.findViewById(R.id.tv_home_my_course_first_time_str);
        secondTimeValueText = (TextView) rootView.findViewById(R.id.tv_home_my_course_second_time);
        secondTimeUnitText = (TextView) rootView.findViewById(R.id.tv_home_my_course_second_time_str);
        subjectText = (TextView) rootView.findViewById(R.id.home_my_course_subject_str);
        abstractText = (TextView) rootView.findViewById(R.id.tv_home_my_course_abstract);
        // Same lookup as the others, since rootView is this view.
        coverImage = (ImageView) findViewById(R.id.home_my_course_cover);
        courseButton = (Button) rootView.findViewById(R.id.home_my_course_btn);
        emptyButton = (Button) rootView.findViewById(R.id.home_my_course_empty_btn);
        emptyButton.setOnClickListener(this);
        emptyIcon = (ImageView) rootView.findViewById(R.id.home_my_course_empty_icon);
        emptyTitleText = (TextView) rootView.findViewById(R.id.home_my_course_empty_title);
        emptySubtitleText = (TextView) rootView.findViewById(R.id.home_my_course_empty_subtitle);
        courseButton.setOnClickListener(this);
        // In seconds: the local midnight (device time zone) of the current day. All four bounds are
        // computed once here, so they do not move if the view outlives the day.
        long zoneOffset = TimeZone.getDefault().getOffset(TimeUtils.currentTimeMillis());
        todayStartTime = ((TimeUtils.currentTimeMillis() + zoneOffset) / AlarmManager.INTERVAL_DAY * AlarmManager.INTERVAL_DAY - zoneOffset) / 1000;
        // Worked bounds with todayStartTime = T: todayEndTime = T + 86399 (23:59:59 local),
        // tomorrowEndTime = T + 172799 and sixDaysEndTime = T + 604799, the last second of the
        // seventh calendar day counting today.
        todayEndTime = todayStartTime + 24 * 60 * 60 - 1;
        tomorrowEndTime = todayEndTime + 24 * 60 * 60;
        sixDaysEndTime = todayEndTime + 6 * 24 * 60 * 60;
        // Loaded once per view from the app assets; only the two numeric countdown fields use it.
        digitTypeface = Typeface.createFromAsset(getContext().getAssets(), "dig-bold.otf");
        firstTimeValueText.setTypeface(digitTypeface);
        secondTimeValueText.setTypeface(digitTypeface);
        closeTipIcon = (ImageView) rootView.findViewById(R.id.mycourse_close_tip);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.mycourse_tip_layout);
        closeTipIcon.setOnClickListener(this);
    }

    /**
     * Requires getData() and getList() to be non-null, or this throws. Only the first course is
     * used, and on an empty list none of the refresh helpers run.
     */
    public void setCourseData(final CourseTodoListBean courseTodoListBean) {
        topLayout.setVisibility(View.VISIBLE);
        if(courseTodoListBean.getData().getList().size() == 0) {  // 7天没课
            courseLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
            setNoCourseView(0);
        } else {
            currentCourse = courseTodoListBean.getData().getList().get(0);
            int currentTime = courseTodoListBean.getData().getCurrent_time();
            int startTime = currentCourse.getStartTime();
            // The start time picks one of three cases. After the end of tomorrow but inside the
            // seven-day window gives empty state 1. Up to the end of tomorrow, including start
            // times already past, shows the course card. Later than the window falls back to empty
            // state 0. Example: a course at 09:00 the day after tomorrow is above tomorrowEndTime
            // and at most sixDaysEndTime, so it is case 1.
            if(startTime > tomorrowEndTime && startTime <= sixDaysEndTime) { // 2天内没课
                courseLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                setNoCourseView(1);
            } else if(startTime <= tomorrowEndTime) { // 有课
                // 是否需要显示tip
                int showTipTime = SharedPrefsUtils.getInt("user_prefs", "tip_times", 0);
                String showTipId  = SharedPrefsUtils.getString("user_prefs", "mycourse_id", "");
                // The tip shows while the dismiss counter is at most 3 and the last dismissed
                // course id differs from this course. Each close in onClick adds one, so after the
                // fourth close (counter 4) it never shows again. A course the user dismissed stays
                // hidden even before that.
                if(showTipTime <= 3 && !showTipId.equals(currentCourse.getCourseId())) {
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                }

                courseLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // The ints widen to long here; both are epoch seconds.
                updateCountdown(currentTime, startTime);
            } else {
                courseLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                setNoCourseView(0);
            }
            // These run in all three cases of a non-empty list, so the hidden course card is still
            // filled from the first course.
            updateCourseButton(startTime, currentTime);
            refreshSubject();
            refreshCover();
            refreshPoints();
        }
    }

    /**
     * Type 1 selects the review state and any other value the booking state; emptyDayType records
     * the choice for the empty button in onClick.
     */
    private void setNoCourseView(final int type) {
        int emptyIconRes = 0;
        String emptyTitleStr = "";
        String emptySubtitleStr = "";
        String emptyButtonStr = "";
        if(type == 1) {
            emptyDayType = 1;
            emptyIconRes = R.mipmap.home_my_course_two_class_emty_icon;
            emptyTitleStr = "近2日未约课";
            emptySubtitleStr = "温故而知新，多多复习哦";
            emptyButtonStr = "去复习";
        } else {
            emptyDayType = 0;
            emptyIconRes = R.mipmap.home_my_course_seven_empty_icon;
            emptyTitleStr = "近7日未约课";
            emptySubtitleStr = "好老师不等人，快去约课";
            emptyButtonStr = "去约课";
        }
        emptyIcon.setImageResource(emptyIconRes);
        emptyTitleText.setText(emptyTitleStr);
        emptySubtitleText.setText(emptySubtitleStr);
        emptyButton.setText(emptyButtonStr);
    }
    private void updateCountdown(long currentTime, long startTime) {
        // The cast applies to the difference before the division, so the result is whole minutes
        // truncated toward zero. Example: a start 29h30m away gives 1770 minutes, so hour 29 and
        // minute 30.
        int timeInterval = (int) (startTime - currentTime) / 60;
        int hour = timeInterval / 60;
        int minute = timeInterval % 60;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Seconds are scaled to milliseconds, and the pattern is formatted in the device's default
        // time zone, like the local day bounds.
        String timeStr = timeFormat.format(new Date(startTime * 1000));
        if(startTime <= todayEndTime) { // 当天的
            startTimeText = "今天" + timeStr + "开课";
            firstTimeValue = formatTwoDigits(hour);
            firstTimeUnit = "时";
            secondTimeValue = formatTwoDigits(minute);
            secondTimeUnit = "分";
        } else { // 明天的
            startTimeText = "明天" + timeStr + "开课";
            // A course tomorrow can be more than 24 hours away, and then the display switches to
            // days and hours. In the example above, hour 29 shows "1" 天 and "05" 时. Exactly 24
            // hours takes the else branch and shows "24" 时.
            if(hour > 24) {
                firstTimeValue = String.valueOf(1);
                firstTimeUnit = "天";
                secondTimeValue = formatTwoDigits(hour % 24);
                secondTimeUnit = "时";
            } else {
                firstTimeValue = formatTwoDigits(hour);
                firstTimeUnit = "时";
                secondTimeValue = formatTwoDigits(minute);
                secondTimeUnit = "分";
            }
        }
        refreshCountdownViews();
    }

    /**
     * Zero becomes "0", not "00", and 1 to 9 get a leading zero. Everything else, negatives and
     * values of 10 or more included, is printed as is: 7 gives "07", 0 gives "0", 15 gives "15".
     */
    private String formatTwoDigits(int num) {
        if(num == 0) {
            return "0";
        } else if(num > 0 && num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

    private void updateCourseButton(int startTime, int currentTime) {
        int type = currentCourse.getType();
        Logger.d(logTag, "_---type:" + type);
        // Once the server time reaches the start, the countdown is hidden, which also keeps any
        // negative hour or minute values from updateCountdown off screen.
        if(startTime <= currentTime) {
            countdownLayout.setVisibility(View.GONE);
        } else {
            countdownLayout.setVisibility(View.VISIBLE);
        }
        // courseButtonMode is set only for the two visible button types; for other types the
        // button is gone, so the stale mode cannot be clicked.
        if(CourseButtonType.ofType(type) == CourseButtonType.START_COURSE) {
            courseButtonMode = 1;
            courseButton.setVisibility(View.VISIBLE);
            courseButton.setText("去上课");
        } else if(CourseButtonType.ofType(type) == CourseButtonType.CONTACT_ADMIN) {
            courseButtonMode = 0;
            courseButton.setVisibility(View.VISIBLE);
            courseButton.setText("教室未开放");
        } else {
            courseButton.setVisibility(View.GONE);
        }
    }
    private void refreshCountdownViews() {
        countdownTimeText.setText(startTimeText);
        firstTimeValueText.setText(String.valueOf(firstTimeValue));
        firstTimeUnitText.setText(firstTimeUnit);
        secondTimeValueText.setText(String.valueOf(secondTimeValue));
        secondTimeUnitText.setText(secondTimeUnit);
    }

    private void refreshSubject() {
        String subjectStr = SubjectConfig.getSubjectName(currentCourse.getSubject());
        subjectText.setText(subjectStr);
    }

    private void refreshCover() {
        int courseLevel = currentCourse.getGradeType();
        int courseType = currentCourse.getCourseType();
        int coverResId = SubjectConfig.getCoverResId(
                currentCourse.getSubject(),
                currentCourse.getCourseId(),
                courseType,
                courseLevel
        );
        coverImage.setImageResource(coverResId);
    }

    private void refreshPoints() {
        List<String> pointsInfo = currentCourse.getPointsInfo();

        StringBuilder splitPointsInfo = new StringBuilder();
        // Points are joined by "/" with no trailing separator, so [A, B, C] becomes "A/B/C"; a
        // null or empty list shows the placeholder string instead.
        if (pointsInfo == null || pointsInfo.isEmpty()) {
            splitPointsInfo.append(AppContext.getInstance().getResources().getString(R.string.courseware_not_point));
        } else {
            for (int i = 0; i < pointsInfo.size(); i++) {
                String one = pointsInfo.get(i);
                String split = "";
                if (i != pointsInfo.size() - 1) {
                    split = "/";
                }
                splitPointsInfo.append(one).append(split);
            }
        }
        abstractText.setText(splitPointsInfo.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_my_course_btn:
                // Mode 0, the default before any course is set, sends a remind request; mode 1
                // posts a StartClassEvent with the course id on the default EventBus.
                if(courseButtonMode == 0) {
                    UserEvent.addHomeEvent("home_remind_class_click","type","4");
                    // 去联系班主任
                    remindTeacher();
                } else {
                    // 去上课
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "2");
                    params.put("course_id", currentCourse.getCourseId());
                    UserEvent.addHomeEvent("home_remind_class_click",params);
                    StartClassEvent startClassEvent = new StartClassEvent();
                    startClassEvent.setCourseId(currentCourse.getCourseId());
                    EventBus.getDefault().post(startClassEvent);
                }
                break;
            case R.id.home_my_course_empty_btn:
                // 跳转
                if(emptyDayType == 0) { // 7天
                    String tipsStr = DensityUtils.getString(R.string.home_mycourse_empty_toast);
                    DensityUtils.showToast(tipsStr);
                    UserEvent.addHomeEvent("home_remind_class_click","type","3");
                } else { // 两天
                    UserEvent.addHomeEvent("home_remind_class_click","type","1");
                    EventBus.getDefault().post(new JumpFragmentBean(JumpFragmentBean.JUMP_HISTORY_AWAIT_FRAGMENT));
                }
                break;
            case R.id.home_tv_my_course_all:
                UserEvent.addHomeEvent("home_remind_all_click");
                EventBus.getDefault().post(new JumpFragmentBean(JumpFragmentBean.JUMP_TODOLIST_FRAGMENT));
                break;
            case R.id.mycourse_close_tip:
                UserEvent.addHomeEvent("home_tip_close");
                tipLayout.setVisibility(View.GONE);
                // Read, increment and write the dismiss counter, then store the current course id;
                // setCourseData reads both to decide whether the tip shows next time.
                int showTipTime = SharedPrefsUtils.getInt("user_prefs", "tip_times", 0);
                SharedPrefsUtils.putInt("user_prefs", "tip_times", ++showTipTime);
                SharedPrefsUtils.putString("user_prefs", "mycourse_id", currentCourse.getCourseId());
                break;
        }
    }

    private void remindTeacher() {
        // Does nothing until setCourseData has stored a course. The token is read before sending,
        // so the success handler gets that same value.
        if(currentCourse != null) {
            final String token = UserManager.getInstance().getToken();
            final String courseId = currentCourse.getCourseId();
            final String URL = ApiConfig.getUrl("remindTeacher");
            Map<String, String> param = new HashMap<>();
            param.put("course_id", courseId);
            HttpRequest<BBObject> remindRequest = new HttpRequest<>(URL, param, new HttpCallback<BBObject>() {
                @Override
                public void onResponse(final BBObject bbObject) {
                    // A successful response goes to RemindHelper, a failed one shows the server
                    // message as a toast, and a null response is ignored.
                    if(bbObject != null && bbObject.isSuccess()) {
                        // 催班成功
                        RemindHelper.onRemindSuccess(token, getContext());
                    } else if (bbObject != null) {
                        DensityUtils.showToast(bbObject.getMsg());
                    }
                }

                @Override
                public void onStart() {
                    // Loading is shown and hidden only when a HomeFragment was given through
                    // setHomeFragment.
                    if (homeFragment != null) {
                        homeFragment.showLoading();
                    }
                }

                @Override
                public void onFinish() {
                    if (homeFragment != null) {
                        homeFragment.hideLoading();
                    }
                }
            });
            HttpClient.send(remindRequest);

        }
    }
}

/*
 * Runs a live online course screen. onCreateView finds the video, courseware, option-card and
 * page-count views, and onActivityCreated hands them with the course id to a CoursePlayOnline that
 * startCoursePlay builds, wires and starts. Its callbacks turn course start, failure, end, timer
 * ticks and ask clicks into play URIs for the host activity's FragmentCallback, which is set in
 * onAttach and cleared in onDetach. Pen dots from the scan-listener callbacks become PenEvents
 * pushed to the same CoursePlayOnline. The back key, the left arrow and a sticky CourseEventMarker
 * on EventBus all open one exit confirmation dialog, and a full wake lock is held from onResume to
 * onPause.
 */
package com.obbelix.courseplay.playback;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.courseplay.adapter.CourseWarePagerAdapter;
import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.courseplay.event.CourseEventMarker;
import com.obbelix.courseplay.model.CourseLogReporter;
import com.obbelix.courseplay.model.CoursePlayOnline;
import com.obbelix.courseplay.view.CourseVideoView;
import com.obbelix.courseplay.view.CourseView;
import com.obbelix.courseplay.view.OptionCard;
import com.obbelix.res.R;
import com.obbelix.rtc.PenEvent;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.ble.listener.StringScanListener;
import com.obbelix.student_lib.course.CoursePlayUri;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.ConfirmDialog;
import com.obbelix.student_lib.widget.DataContainerView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class CoursePlayFragment extends BaseFragment implements View.OnClickListener, StringScanListener {
    private final static String TAG = CoursePlayFragment.class.getSimpleName();
    private CoursePlayOnline coursePlayOnline;
    private DataContainerView dataContainer;
    private TextView allNumView;
    private TextView currentNumView;
    private CourseVideoView videoView;
    private String courseId;
    private FragmentCallback listener;
    private CourseView courseView;
    private OptionCard optionCard;
    /**
     * Both wake-lock fields are filled in onActivityCreated, so onResume and onPause expect that
     * method to have run first.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Last pen point seen. Each pushed PenEvent runs from here to the new dot, and penDown tells
     * onReceiveDot whether the current stroke already has a start point.
     */
    private int penX;
    private int penY;
    private boolean penDown = false;

    public CoursePlayFragment() {
    }

    /**
     * Puts the course id into the arguments that onCreate reads. It also stores a one-entry map
     * under the key "courseid" in the shared DataCache, keyed by this class's simple name, so the
     * id can be reached outside the fragment. A later call overwrites the entry made for an
     * earlier fragment.
     */
    public static CoursePlayFragment newInstance(final String courseId) {
        CoursePlayFragment fragment = new CoursePlayFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("courseid", courseId);
        DataCache.getInstance().put(TAG, params);
        return fragment;
    }

    /**
     * Needs the views found in onCreateView and the courseId read in onCreate, which is why
     * onActivityCreated calls it. Every listener is registered before startCourse is called at the
     * end.
     */
    private void startCoursePlay() {
        coursePlayOnline = new CoursePlayOnline(getActivity(), videoView, courseView, dataContainer, optionCard, courseId);
        coursePlayOnline.setStatusCallBack(new CoursePlayOnline.ICourseStatusCallBack() {
            @Override
            public void onCourseStart() {
                Logger.log(TAG, "onCourseStart courseId=" + courseId);
                Uri uri = CoursePlayUri.buildPlayUri(courseId, "courseStart");

                if (listener != null) {
                    listener.onUriSelected(uri);
                }
                CourseLogReporter.reportStart(getContext(), courseId);
            }

            @Override
            public void onCourseException(final int exceptionReason) {
                Logger.log(TAG, "onCourseException courseId=" + courseId + " exceptionReason=" + exceptionReason);

                UserEvent event = new UserEvent("course_exception");
                event.addEventArgs("course_id", courseId);
                event.addEventArgs("reason", String.valueOf(exceptionReason));
                ReportManager.addEvent(event);

                // Codes 0 to 9 each show a fixed message, then control drops to the
                // courseException URI and end report below. Any other code shows nothing but still
                // reaches that path.
                switch (exceptionReason) {
                    case 0:
                        UiUtils.showToast("服务器异常");
                        break;
                    case 1:
                        UiUtils.showToastRes(R.string.rtc_network_reconnect_fail);
                        break;
                    case 2:
                        UiUtils.showToast("连接教室异常");

                        break;
                    case 3:
                        UiUtils.showToast("进入教室异常");

                        break;
                    case 4:
                        UiUtils.showToast("进入教室失败");
                        break;
                    case 5:
                        UiUtils.showToast("老师异常退出");

                        break;
                    case 6:
                        UiUtils.showToastRes(R.string.rtc_student_kicked_out);
                        break;
                    case 7:
                        UiUtils.showToastRes(R.string.rtc_teacher_offline);
                        // Code 7 only shows its message. It returns early, so the host gets no
                        // courseException URI and no end report for this code.
                        return;
                    case 8:
                        UiUtils.showToast("获取房间历史数据失败");
                        break;
                    case 9:
                        UiUtils.showToast("课程已经开始");
                        break;

                }

                Uri uri = CoursePlayUri.buildPlayUri(courseId, "courseException");
                if (listener != null) {
                    listener.onUriSelected(uri);
                }
                CourseLogReporter.reportEnd(getContext(), courseId);

            }

            // The courseId parameter is only logged. The URI and the end report use the fragment's
            // own field, which is the course from the fragment arguments.
            @Override
            public void onCourseEnd(final String courseId) {
                Logger.log(TAG, "onCourseEnd courseId=" + courseId);
                Map<String, String> params = new HashMap<String, String>();
                params.put("course_id", CoursePlayFragment.this.courseId);
                params.put("command", "courseEnd");
                Uri uri = CoursePlayUri.buildPlayUri(CoursePlayFragment.this.courseId, "courseEnd");
                if (listener != null) {
                    listener.onUriSelected(uri);
                }
                CourseLogReporter.reportEnd(getContext(), CoursePlayFragment.this.courseId);
            }
        });

        coursePlayOnline.setTimeNotify(new CoursePlayOnline.ICourseTimeNotify() {
            @Override
            public void onNotify(final String timeStr) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("command", "courseTimeNotify");
                params.put("time", timeStr);
                // Unlike the other callbacks, this URI is built from a map holding only the
                // command and the time text, with no course id.
                Uri uri = CoursePlayUri.buildPlayUri(params);
                if (listener != null) {
                    listener.onUriSelected(uri);
                }
            }
        });

        coursePlayOnline.setPageNumChangeListener(new CoursePlayOnline.ICoursePageNumChange() {
            @Override
            public void onChange(final int index, final int sum) {
                // index is shown as given and sum follows a slash. For example, index 3 and sum 12
                // give "3" and " / 12".
                currentNumView.setText(String.valueOf(index));
                allNumView.setText(String.format(" / %d", sum));
            }
        });

        coursePlayOnline.setAskQuestionListener(new CourseWarePagerAdapter.OnAskClickListener() {
            @Override
            public void onAskClick() {
                // The ask click is only forwarded to the host as a goUpLoad URI.
                Uri uri = CoursePlayUri.buildPlayUri(courseId, "goUpLoad");
                if (listener != null) {
                    listener.onUriSelected(uri);
                }
            }
        });


        coursePlayOnline.startCourse();
    }

    @Override
    public void onScanFailed(final int code) {

    }

    @Override
    public void onScanResult(final BluetoothDevice device, final int rssi, final boolean isConnectable) {

    }

    /**
     * Public entry for sending any URI to the host. It does nothing while detached, when listener
     * is null.
     */
    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }

    public void handleOfflineData(final String data, final boolean isHistoryData) {
    }

    /**
     * The back key is always consumed and only opens the exit dialog. Leaving happens only when
     * the user confirms there. Other keys go to BaseFragment.
     */
    @Override
    public boolean handleKeyBack(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitEvent(new CourseEventMarker());
            handled = true;
        } else {
            handled = super.handleKeyBack(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreate because it needs the activity's PowerManager. The
        // tag string is only a label.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        startCoursePlay();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity has to implement FragmentCallback, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof FragmentCallback) {
            listener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(final View v) {
        // The left arrow reuses the back-key path and shows the same exit dialog. Passing a null
        // KeyEvent works because the back branch never reads it.
        if (v.getId() == R.id.view_arrow_left) {
            handleKeyBack(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public void onConnectFailed(final int code) {

    }

    @Override
    public void onConnected(final int charging) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // courseId stays null if the fragment was built without arguments, for example through the
        // public no-argument constructor instead of newInstance.
        Bundle arguments = getArguments();
        if (arguments != null) {
            courseId = arguments.getString("courseId");
        }
        // Registering here keeps the sticky onExitEvent subscriber live from create to destroy.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_play, container, false);
        videoView = (CourseVideoView) view.findViewById(R.id.view_course_video_view);
        courseView = (CourseView) view.findViewById(R.id.view_course);
        view.findViewById(R.id.view_arrow_left).setOnClickListener(this);
        currentNumView = (TextView) view.findViewById(R.id.view_course_current_num);
        allNumView = (TextView) view.findViewById(R.id.view_course_all_num);
        dataContainer = (DataContainerView) view.findViewById(R.id.view_course_play_container);
        optionCard = (OptionCard) view.findViewById(R.id.layout_option_card);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the course session and clears the field before unregistering from EventBus.
        if (coursePlayOnline != null) {
            coursePlayOnline.release();
            coursePlayOnline = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks before each onUriSelected call skip the host after detach.
        listener = null;
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Sticky main-thread subscriber, so a CourseEventMarker posted before registration still
     * arrives here. handleKeyBack also calls it directly with a new marker. Each call logs a click
     * event and builds a fresh dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void onExitEvent(CourseEventMarker event) {
        UserEvent anEvent = new UserEvent("classroom_exit_click");
        anEvent.addEventArgs("course_id", courseId);
        ReportManager.addEvent(anEvent);
        ConfirmDialog dialog = createDialog(getString(R.string.course_class_title),
                getString(R.string.course_out_class_message), false);
        // The dialog is shown first, and its button texts and listeners are then set on the
        // showing instance.
        dialog.show();
        dialog.setNegativeText(getString(R.string.dialog_left_button));
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dlg, final int which) {
                UserEvent anEvent = new UserEvent("classroom_exit_cancel");
                anEvent.addEventArgs("course_id", courseId);
                ReportManager.addEvent(anEvent);
                dlg.dismiss();
            }
        });
        dialog.setPositiveText(getString(R.string.dialog_right_button));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dlg, final int which) {
                UserEvent anEvent = new UserEvent("classroom_exit_confirm");
                anEvent.addEventArgs("course_id", courseId);
                ReportManager.addEvent(anEvent);
                dlg.dismiss();
                // Only confirm leaves the course: after logging and dismissing, it sends
                // gobackFromPlay to the host. Cancel only logs and dismisses.
                notifyListener(CoursePlayUri.buildPlayUri(courseId, "gobackFromPlay"));
            }
        });
    }

    @Override
    public void onMemoryFillLevel(final int num) {

    }

    @Override
    public void onOffLineNoteSyncFinished(final String type, final byte[] output) {

    }

    @Override
    public void onOfflienSyncProgress(final String id, final int current, final int total) {

    }

    @Override
    public void onOfflineDataReceived(final String data, final boolean isHistory) {
        handleOfflineData(data, isHistory);
    }

    @Override
    public void onOfflineSyncStart(final String id) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume.
        wakeLock.release();
    }

    @Override
    public void onPenServiceStarted() {

    }

    /**
     * Turns raw pen dots into PenEvents. Pressure keeps the low six bits of code (0–63) and adds a
     * band per event type: type 0 gives 0–63, type 17 gives 64–127 and type 16 gives 128–191. For
     * example, type 16 with code 0x45 keeps 0x05 and yields 133. Other types send pressure 0 with
     * reserve 0 instead of 32. Each event spans from the stored penX, penY to the new x, y. It
     * expects startCoursePlay to have created coursePlayOnline.
     */
    @Override
    public void onReceiveDot(final long time, final int x, final int y, final int code, final int evtType) {
        int pressure = 0;
        int reserve = 32;

        switch (evtType) {
            case 0:
                // Types 0 and 16 close the stroke, so the next type-17 dot starts a new one
                // instead of drawing from this point.
                penDown = false;
                pressure = code & 0x3F;
                break;
            case 17:
                if (penDown) {
                    // A segment is pushed only from the second type-17 dot of a stroke onward,
                    // running from the previous dot to this one.
                    pressure = (code & 0x3F) + 64;
                } else {
                    // the first dot of a stroke only records the start point
                    penDown = true;
                    penX = x;
                    penY = y;
                    return;
                }
                break;

            case 16:
                penDown = false;
                pressure = 128 + (code & 0x3F);
                break;
            default:
                // This branch leaves penDown unchanged.
                reserve = 0;
                break;
        }
        final PenEvent event = PenEvent.obtain(34, 0, pressure, reserve, 0, penX, penY, x, y);
        // Updated only after obtain, so the event keeps the old point as its start.
        penX = x;
        penY = y;
        CourseView.scaleCoordinates(event, 19600, 13050, 6900, 4800);
        coursePlayOnline.pushStudentPenEvent(event);
    }

    @Override
    public void onRemainBattery(final int remaining) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Held while the fragment is resumed. A FULL_WAKE_LOCK keeps the screen on during class.
        wakeLock.acquire();
    }
}

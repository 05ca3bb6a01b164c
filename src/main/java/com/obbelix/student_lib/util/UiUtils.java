/*
 * Helpers for the UI and the process: dp-to-pixel conversion, null-safe string lookup, the current
 * process name, cancelling notifications, the top task's package, and a centered custom toast.
 * Every toast call reuses one Toast created lazily under a lock, so a new message replaces the one
 * being shown.
 */
package com.obbelix.student_lib.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.R;

import java.util.List;

public class UiUtils {
    private static Object toastLock = new Object(); //同步锁
    private static volatile Toast toast;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     *
     * @param dp
     * @return
     */

    public static int dipToPx(float dp) {
        Context context = AppContext.get();
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     *
     * @param context ui上下文
     * @param dp
     * @return
     */
    public static int dipToPxWithContext(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据id获取string资源文件
     *
     * @param resId
     * @return
     */
    public static String getStringById(int resId) {
        String stringById = null;
        try {
            // Any failure, such as an unknown id, gives null instead of an exception.
            stringById = AppContext.get().getString(resId);
        } catch (Exception e) {
            stringById = null;
        }
        return stringById;
    }

    /**
     * 获取当前的进程名
     *
     * @param context
     * @return 进程名
     */
    public static final String getProcessName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        // Loops until its own pid appears in the running-process list, sleeping 100 ms between
        // passes, so it never returns null and blocks the caller until the name is found.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == android.os.Process.myPid()) {
                    processName = appProcess.processName;
                    break;
                }
            }
            if (TextUtils.isEmpty(processName)) { // 未取到进程名时，等待后重试
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps retrying.
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        return processName;
    }


    /**
     * 取消Notification
     */
    public static void cancelAllNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * 弹出短消息提示框 显示文本内容
     *
     * @param content the content
     */
    public static void showToast(String content) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(content)) {
            Context context = AppContext.get().getApplicationContext();

            //提示布局
            LayoutInflater flater = LayoutInflater.from(context);
            // A fresh layout is inflated on each call and set on the shared toast, so the last
            // message shown replaces any earlier one.
            View layoutView = flater.inflate(
                    R.layout.comm_tip_message_layout, null);

            TextView tipTv = (TextView) layoutView
                    .findViewById(R.id.comm_tip_msg_tv);

            tipTv.setText(content);
            //复用同一个Toast实例
            if (toast == null) { //第一次初始化
                // The lock object is toastLock.getClass(), i.e. Object.class; the second null
                // check ensures only one Toast is created.
                synchronized (toastLock.getClass()) {
                    if (toast == null) {
                        toast = new Toast(context);
                    }
                }
            }

            if (toast != null) {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layoutView);
                toast.show();
            }
        }
    }

    public static String getTopPackageName(Context context) {
        String topPackage = null;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the top task; any exception leaves the result null.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                ComponentName cn = runningTaskInfo.get(0).topActivity;
                if (cn != null) {
                    topPackage = cn.getPackageName();
                }
            }

        } catch (Exception ignore) {

        }
        return topPackage;
    }


    /**
     * Show toast res.
     *
     * @param resId the res id
     */
    public static void showToastRes(int resId) {
        // Unlike getStringById, an unknown resource id throws here instead of returning null.
        String content = AppContext.get().getApplicationContext()
                .getResources().getString(resId);
        showToast(content);
    }
}

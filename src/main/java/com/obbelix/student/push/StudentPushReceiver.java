/*
 * Receives JPush broadcasts and acts on them only while the "accept_push" setting is on. When the
 * user opens a push notification it brings up StudentMainActivity, and for a registration event it
 * asks the SDK for the device's registration ID.
 */
package com.obbelix.student.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student.activity.StudentMainActivity;
import com.obbelix.student_lib.log.Logger;

public class StudentPushReceiver extends BroadcastReceiver {

    private final static String TAG = StudentPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of true means push is handled until the user has saved the setting as off.
        if (!Prefs.getBoolean("setting_prefs", "accept_push", true)) {
            return;
        }

        Logger.log(TAG, "intent.getAction() = " + intent.getAction());

        intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            JPushInterface.getRegistrationID(context.getApplicationContext());

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {


        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {


        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {

            Intent intent_open = new Intent(context, StudentMainActivity.class);
            // A receiver's context is not an Activity, so the start needs FLAG_ACTIVITY_NEW_TASK,
            // or the platform refuses to launch the activity.
            intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_open);

        }
    }
}

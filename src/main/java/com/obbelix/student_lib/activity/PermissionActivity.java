/*
 * Asks for the runtime permissions passed to start and reports back through the activity result.
 * Each onResume checks whether any are still missing and either requests them or finishes with
 * RESULT_CANCELED. If the user denies one, a help dialog offers to quit, which finishes with
 * result code 1, or to open the app's system settings, and the next resume checks again. Back
 * presses are ignored, so the user leaves only through these paths.
 */
package com.obbelix.student_lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.obbelix.student_lib.R;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.util.DeviceInfo;

/**
 * Activity that requests runtime permissions
 */
public class PermissionActivity extends BaseActivity {

    private static final int RC_PERMISSION = 1000;

    private static String EXTRA_PERMISSIONS = "permissions";

    /**
     * Set to false after a denial so the next resume skips one check instead of requesting again
     * while the help dialog is open. That resume sets it back to true, so a return from settings
     * checks again.
     */
    private boolean checkOnResume = true;

    private void showHelpDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.help);
        dialog.setMessage(R.string.string_help_text);

        dialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                finish();
            }
        });

        dialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });

        dialog.show();
    }

    /**
     * The permissions travel in the intent as a string array, and requestCode is what the caller's
     * onActivityResult sees.
     */
    public static void start(Activity act, int requestCode, String... permissions) {
        Intent intent = new Intent(act, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(act, intent, requestCode, null);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * An empty array counts as all granted, since no entry in it is denied.
     */
    private boolean allGranted(int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra there is nothing to request, so the start fails at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionActivity start exception");
        }

        setContentView(R.layout.activity_permission);
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_PERMISSION) {
            if (allGranted(grantResults)) {
                // All granted ends the flow with RESULT_CANCELED, the same code as when nothing
                // was missing at resume.
                checkOnResume = true;
                finishWithCancel();
            } else {
                checkOnResume = false;
                showHelpDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (checkOnResume) {
            String[] permissions = getRequestedPermissions();
            if (DeviceInfo.lacksAnyPermission(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION);
            } else {
                finishWithCancel();
            }
        } else {
            checkOnResume = true;
        }
    }
}

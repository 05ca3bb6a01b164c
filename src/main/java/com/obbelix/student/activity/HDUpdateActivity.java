/*
 * Hosts pen setting pages as swappable fragments inside a fixed-size, dimmed window that keeps the
 * screen on. initFragments picks the first page from the current BLE connection state, and
 * switchPage later replaces it by an index from 0 to 4. currentPage always holds the page last
 * shown, and the back key is handed to that page instead of the default handling. The pen data
 * callbacks inherited from the base activity are implemented as no-ops here.
 */
package com.obbelix.student.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.obbelix.comm_lib.log.LogUtil;
import com.obbelix.student.R;
import com.obbelix.student.fragment.setting.ConnectedPage;
import com.obbelix.student.fragment.setting.DisconnectedPage;
import com.obbelix.student.fragment.setting.ExtraPage;
import com.obbelix.student.fragment.setting.HomeSettingPage;
import com.obbelix.student.fragment.setting.SettingPage;
import com.obbelix.student.fragment.setting.UpdatePage;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.base.BasePenActivity;
import com.obbelix.student_lib.ble.BleManager;

public class HDUpdateActivity extends BasePenActivity {

    private static final String TAG = HDUpdateActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private SettingPage currentPage;
    private HomeSettingPage homePage;
    private ConnectedPage connectedPage;
    private UpdatePage updatePage;
    private DisconnectedPage disconnectedPage;
    private ExtraPage extraPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_setting);
        // The height argument receives the dp550 dimension and the width argument the dp450
        // dimension, in that order.
        setWindowSize((int) getResources().getDimension(R.dimen.dp550), (int) getResources().getDimension(R.dimen.dp450));
        initFragments();
        // Touches outside the window do not close it, so leaving happens only through the pages or
        // the back key.
        setFinishOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置 Window 的大小
     *
     * @param height
     * @param width
     */
    private void setWindowSize(int height, int width) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.alpha = 1;
        // alpha 1 keeps the window opaque, while dimAmount 0.5 half-darkens what lies behind it.
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
    }

    private void showFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the page currently in the container and adds this one. addToBackStack
        // records each switch so the fragment manager can reverse it.
        fragmentTransaction.replace(R.id.setting_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Updated on every switch so that onBackPressed reaches the page now on screen.
        currentPage = (SettingPage) fragment;
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        homePage = new HomeSettingPage();
        connectedPage = new ConnectedPage();
        updatePage = new UpdatePage();
        disconnectedPage = new DisconnectedPage();
        extraPage = new ExtraPage();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Start on the connected page only when a pen is connected
        if (BleManager.getInstance().isConnected() && getConnectedPen() != null) {
            fragmentTransaction.add(R.id.setting_container, connectedPage);
            currentPage = connectedPage;
        } else {
            fragmentTransaction.add(R.id.setting_container, disconnectedPage);
            currentPage = disconnectedPage;
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onReceiveDot(long timestamp, int page, int number, int fx, int fy) {

    }

    @Override
    public void onReportPageNumberAndOther(int power, int memory) {

    }

    @Override
    public void onRemainBattery(int remainBattery) {

    }

    @Override
    public void onMemoryFillLevel(int level) {

    }

    @Override
    public void onPenServiceStarted() {

    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onOffLineNoteSyncFinished(String pageId, byte[] data) {

    }

    @Override
    public void onOfflienSyncProgress(String pageId, int page, int total) {

    }

    @Override
    public void onOfflineSyncStart(String pageId) {

    }

    @Override
    public void onOfflineDataReceived(Object datas, boolean isDeleted) {
        // datas must be a String here; any other type throws ClassCastException.
        handleOfflineData((String) datas, isDeleted);
    }

    public void handleOfflineData(String pageId, boolean isCurrentPage) {

    }

    /**
     * Indexes map to pages as 0 connected, 1 disconnected, 2 home, 3 update, 4 extra; any other
     * value leaves the current page unchanged.
     */
    public void switchPage(int target) {
        switch (target) {
            case 0:
                showFragment(connectedPage);
                break;
            case 1:
                showFragment(disconnectedPage);
                break;
            case 2:
                showFragment(homePage);
                break;
            case 3:
                showFragment(updatePage);
                break;
            case 4:
                showFragment(extraPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes or goes back only if the current page does
        // so itself.
        currentPage.onBackPressed();
    }

    @Override
    public boolean isPenRequired() {
        return false;
    }

    public void refresh() {
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "height:" + getWindow().getDecorView().getHeight() + " width:" + getWindow().getDecorView().getWidth());
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}

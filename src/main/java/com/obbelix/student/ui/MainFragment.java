/*
 * Builds a two-tab course screen: initView puts a tab strip into the custom title bar, and
 * createContent inflates a pager that holds a to-do course page and a completed course page. After
 * the pager is built, the tabs are linked to it. The tab strip field is assigned only in initView,
 * and setupTabs in createContent reads it, so initView has to run before createContent. Selecting
 * the second page logs a history event. findTabPosition and reloadCourses pass calls on to the two
 * pages, checking the to-do page first.
 */
package com.obbelix.student.ui;

import android.bluetooth.BluetoothDevice;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseFragment;
import com.obbelix.student_lib.base.TitleBarFragment;
import com.obbelix.student_lib.ble.listener.StringScanListener;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;

import java.util.ArrayList;

/**
 * The list order decides which tab each page gets: the to-do page is index 0 and the completed
 * page is index 1.
 */
public class MainFragment extends TitleBarFragment implements StringScanListener {
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Stays null until setupPager runs; findTabPosition checks for null, while reloadCourses
     * expects both pages to exist.
     */
    private CourseTodoFragment todoFragment;
    private CourseCompleteFragment historyFragment;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Must run after setupPager, because setupWithViewPager creates one tab per adapter page, and
     * getTabAt(0) and getTabAt(1) are non-null only once the adapter holds both fragments.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(getString(R.string.course_todo));
        tabLayout.getTabAt(1).setText(getString(R.string.course_complete));

        // The TabLayout's first child is the strip that holds one view per tab. Each of those
        // views gets 58 raw pixels of margin on both sides, since layout-param margins are in
        // pixels, not dp.
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0; i <= viewGroup.getChildCount() - 1; i++) {
            View v = viewGroup.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.rightMargin = 58;
            lp.leftMargin = 58;
            v.setLayoutParams(lp);
        }
    }

    private void setupPager() {
        todoFragment = new CourseTodoFragment();
        historyFragment = new CourseCompleteFragment();
        fragments.add(todoFragment);
        fragments.add(historyFragment);
        // The pages are nested in this fragment, so its child fragment manager keeps them, and the
        // adapter reads the same list that fragments holds.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Only page selection is acted on; scroll offsets and scroll-state changes are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onPageSelected(int index) {
                // Index 1 is the completed-course page, the second entry added to fragments.
                if (index == 1) {
                    ReportManager.addEvent(new UserEvent("history_click"));
                }
            }
        });
    }

    /**
     * Asks the to-do page first, and asks the completed page only when that returns -1. It returns
     * -1 when neither page knows the id, or when setupPager has not yet created the pages. The
     * value is passed back from getCourseTypeById unchanged.
     */
    public int findTabPosition(String courseId) {
        int result = -1;

        if (todoFragment != null) {
            result = todoFragment.getCourseTypeById(courseId);
        }

        if (result == -1 && historyFragment != null) {
            result = historyFragment.getCourseTypeById(courseId);
        }

        return result;
    }

    @Override
    public View createContent() {
        // Inflated with no parent, so the caller attaches the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main, null);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        // setupPager has to come first so the adapter already has both pages when setupTabs links
        // the tabs and labels tabs 0 and 1.
        setupPager();
        setupTabs();
        return view;
    }

    @Override
    public void onScanFailed(int code) {

    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, boolean connectable) {

    }

    @Override
    public void onConnectFailed(int code) {

    }

    @Override
    public void onConnected(int charging) {

    }

    @Override
    public void onPenServiceStarted() {

    }

    @Override
    public void onReceiveDot(long timeSlot, int touchType, int penType, int colorCode, int colorType) {

    }

    @Override
    public void onOfflineSyncStart(String barcode) {

    }

    @Override
    public void onOfflienSyncProgress(String barcode, int current, int max) {

    }

    @Override
    public void onOfflineDataReceived(String object, boolean complete) {
        // The complete flag is passed as isemptyData.
        handleOfflineData(object, complete);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onRemainBattery(int percent) {

    }

    @Override
    public void onMemoryFillLevel(int percent) {

    }

    @Override
    public void onOffLineNoteSyncFinished(String barcode, byte[] bytes) {

    }

    /**
     * The only place tabLayout is assigned; setupTabs dereferences it later.
     */
    @Override
    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_titlebar_tab, null);
        view.setBackgroundResource(R.drawable.bg_white_with_bottom_line);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_tab);
        // RelativeLayout params let the tab bar fill the title area's width while taking only its
        // own height.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCustomTitle(view);
    }

    public void handleOfflineData(String barCode, boolean isemptyData) {

    }

    /**
     * Calls both pages without null checks, so it is valid only after createContent has built
     * them.
     */
    public void reloadCourses() {
        todoFragment.reloadCourses();
        historyFragment.reloadCourses();
    }

    /**
     * Serves pages straight from the shared list, and the page count follows the list size.
     * FragmentPagerAdapter keeps a page's fragment in the manager once it exists and calls getItem
     * only when that fragment is not already there.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<BaseFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

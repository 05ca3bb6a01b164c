/*
 * Builds the home screen of the student app: a cover-flow banner, a card whose text and image
 * depend on whether the user has paid, a fixed horizontal list of feature cards, a horizontal list
 * of public classes, and a three-button course picker. On activity creation it shows cached home
 * JSON, or local data if none is cached, then requests fresh index data; the reply fills the
 * public-class list, is cached, and redraws the screen only when it differs from the cache. The
 * paid flag stored in preferences is shared with a repeating timer, which refreshes the user's
 * course list every minute only while that flag is set. Clicks that leave the screen first check
 * the network, and public classes also go through a permission request.
 */
package com.obbelix.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.c_2;
import com.example.banner_view2.CoverFlowView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalRecycleView;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.comm_lib.util.MD5Utils;
import com.obbelix.comm_lib.util.NetworkUtils;
import com.obbelix.comm_lib.util.StringUtils;
import com.obbelix.student.R;
import com.obbelix.student.activity.PublicClassActivity;
import com.obbelix.student.activity.VideoActivity;
import com.obbelix.student.adapter.BannerAdapter;
import com.obbelix.student.adapter.HomeRecyclerAdapter;
import com.obbelix.student.adapter.PublicClassAdapter;
import com.obbelix.student.bean.HomeBean;
import com.obbelix.student.bean.HomeRecyclerBean;
import com.obbelix.student.helper.AuditionHelper;
import com.obbelix.student.home_widget.HomeMyCourseLayout;
import com.obbelix.student_lib.activity.CommonWebActivity;
import com.obbelix.student_lib.api.ApiConfig;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.bean.CourseTodoListBean;
import com.obbelix.student_lib.log.EventReporter;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.permission.PermissionHelper;
import com.obbelix.student_lib.util.BitmapUtils;
import com.obbelix.student_lib.util.DensityUtils;
import com.obbelix.student_lib.util.PreferenceUtils;
import com.obbelix.student_lib.util.ScreenUtils;
import com.obbelix.student_lib.web.RequestManager;
import com.obbelix.student_lib.web.ObbelixImageLoader;
import com.obbelix.student_lib.web.ObbelixRequest;
import com.obbelix.student_lib.web.core.HttpCallback;
import com.obbelix.student_lib.web.core.RequestTask;
import com.obbelix.student_lib.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function:首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeRecyclerAdapter.Callback {
    private static final String TAG = "HomeFragment";
    /**
     * Kept so onDestroy can cancel the index request started in loadData if it is still running.
     */
    private RequestTask dataRequest;

    /**
     * The value of each constant is what gets sent as "user_type" in events: 1 for a new user, 2
     * for a paying one, the same mapping the public-class click uses with isPaidUser().
     */
    public enum UserStatus {
        NEW_USER(1), PAY_USER(2);

        private final int value;

        UserStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The value is sent as "term" in the course-picker event; the declaration order also matches
     * the index order of btnImages.
     */
    public enum BtnStatus {
        PRIMARY(1), JUNIOR(2), SENIOR(3);

        private final int value;

        BtnStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int screenWidth;
    private CoverFlowView<BannerAdapter> bannerView;
    /**
     * Counts banner bitmaps that have arrived for the current loadBanners call; it is reset to
     * zero at the start of each call.
     */
    private int loadedBannerCount;
    private TextView twoTitle;
    private TextView twoDes;
    private ImageView twoImage;
    private ImageView twoArrow;
    private TextView twoBottomText;
    private TextView allClassText;
    private RelativeLayout twoLayout;
    private PullToRefreshHorizontalRecycleView pullRefreshView;
    private RecyclerView publicRecycler;

    /**
     * Starts empty so onVideoClick does nothing until showHomeData has read the first video URL.
     */
    private String promoVideoUrl = "";
    /**
     * Set only on the paid-user path of showHomeData, so a new user's referral click never reads
     * it.
     */
    private String referralUrl;
    private String referralTitle;
    private UserStatus userStatus = UserStatus.NEW_USER;
    private BtnStatus btnStatus = BtnStatus.PRIMARY;
    private PullToRefreshHorizontalRecycleView recycleRefreshView;
    private Button btnPrimary;
    private Button btnJunior;
    private Button btnSenior;
    /**
     * Indexed 0, 1, 2 for PRIMARY, JUNIOR and SENIOR in selectBtnStatus, so the order must follow
     * the enum.
     */
    private int[] btnImages = new int[]{R.mipmap.home_primary_img, R.mipmap.home_junior_img, R.mipmap.home_high_img};
    private ImageView homeBottomBg;
    private HomeRecyclerAdapter recyclerAdapter;
    private View rootView;
    private int bannerCount;

    private Timer refreshTimer;
    private TimerTask refreshTask;
    private HomeMyCourseLayout myCourseLayout;
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so loadCourseList runs
     * there rather than on the Timer's background thread that sends the messages.
     */
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadCourseList();
        }
    };

    private String freeBottomText;
    private String inviteBottomText;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view recreation, but initViews still
        // runs on every call, so listeners and sizes are applied again to the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, container, false);
        }

        screenWidth = ScreenUtils.getScreenWidth((Context) getActivity());
        initViews();

        return rootView;
    }

    @Override
    public int handleAction(String s) {
        return 0;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data loading waits until the activity exists, after onCreateView has already bound every
        // view that showHomeData writes to.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only paid users get the minute-by-minute course refresh; onPause stops it again.
        if (PreferenceUtils.getInstance().isPaidUser()){
            startRefreshTimer();
        }
    }

    /**
     * Looks up and sizes the home views from the screen width. For example, on a 1080 px screen
     * twoImage becomes 540 px wide and 540 / 2.48 = 217 px tall.
     */
    private void initViews() {
        bannerView = (CoverFlowView) rootView.findViewById(R.id.coverflow);
        twoTitle = (TextView) rootView.findViewById(R.id.tv_two_title);
        twoDes = (TextView) rootView.findViewById(R.id.tv_two_des);
        twoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_two_layout);
        twoLayout.setOnClickListener(this);
        twoImage = (ImageView) rootView.findViewById(R.id.iv_two_img);
        ViewGroup.LayoutParams layoutParams = twoImage.getLayoutParams();
        layoutParams.width = screenWidth / 2;
        layoutParams.height = (int) (layoutParams.width / 2.48f);
        twoImage.setLayoutParams(layoutParams);
        twoArrow = (ImageView) rootView.findViewById(R.id.iv_two_arrow);
        twoBottomText = (TextView) rootView.findViewById(R.id.tv_two_bottom_text);

        initRecycleView();
        homeBottomBg = (ImageView) rootView.findViewById(R.id.home_bottom_bg);
        ViewGroup.LayoutParams params = homeBottomBg.getLayoutParams();
        // Assuming dp2px gives 2 px per dp, a 1080 px screen gives 1080 - 360 = 720 px of width
        // and 720 / 2.52 = 285 px of height.
        params.width = screenWidth - DensityUtils.dp2px(180.0F);
        params.height = (int) (params.width / 2.52f);
        homeBottomBg.setLayoutParams(params);

        myCourseLayout = (HomeMyCourseLayout) rootView.findViewById(R.id.home_mycourse_layout);
        myCourseLayout.setHomeFragment(this);

        publicRecycler = (RecyclerView) rootView.findViewById(R.id.home_public_recycleview);
        allClassText = (TextView) rootView.findViewById(R.id.home_tv_public_all_class);
        allClassText.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        publicRecycler.setLayoutManager(manager);
        ViewGroup.LayoutParams publicParams = publicRecycler.getLayoutParams();
        // A first height guess that showPublicClass replaces once data arrives. With a 1080 px
        // screen at 2 px per dp it is (1080 - 64) * 0.747 * 0.612, about 464 px.
        publicParams.height = (int) ((screenWidth - DensityUtils.dp2px(32.0F)) * 0.747 * 0.612);
        publicRecycler.setLayoutParams(publicParams);
        publicRecycler.setScrollContainer(false);
        publicRecycler.setNestedScrollingEnabled(false);
        int left = (int) getResources().getDimension(R.dimen.dp50);
        int right = (int) getResources().getDimension(R.dimen.dp18);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(left, right, true);
        itemDecoration.setShowEdge(false);
        itemDecoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (publicRecycler.c(0) == null) {
            publicRecycler.addItemDecoration(itemDecoration);
        }

        btnPrimary = (Button) rootView.findViewById(R.id.btn_primary);
        btnJunior = (Button) rootView.findViewById(R.id.btn_junior);
        btnSenior = (Button) rootView.findViewById(R.id.btn_senior);
        btnPrimary.setOnClickListener(this);
        btnJunior.setOnClickListener(this);
        btnSenior.setOnClickListener(this);
        // Matches the default btnStatus of PRIMARY, so the picker starts in step with the field
        // before any click.
        btnPrimary.setSelected(true);

        // Both strings are read here because showBanner2 may run from cached data before any
        // network reply.
        freeBottomText = getResources().getString(R.string.home_free_bottom_text);
        inviteBottomText = getResources().getString(R.string.home_invite_bottom_text);

    }

    /**
     * Fills the fixed feature-card row from resources and registers this fragment as the adapter's
     * callback, which is how onVideoClick is reached.
     */
    private void initRecycleView() {
        recycleRefreshView = (PullToRefreshHorizontalRecycleView) rootView.findViewById(R.id.home_recycle_view);
        recycleRefreshView.setScrollContainer(false);
        int defaultWidth = (int) getResources().getDimension(R.dimen.dp50);
        int marginLeft = (int) getResources().getDimension(R.dimen.dp18);
        SpaceItemDecoration item = new SpaceItemDecoration(defaultWidth, defaultWidth, marginLeft, true);
        item.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (recycleRefreshView.getRefreshableView().c(0) == null) {
            recycleRefreshView.addItemDecoration(item);
        }
        recycleRefreshView.setHorMargin(defaultWidth);
        // Pull-to-refresh gestures are turned off; the view is used only as a horizontal list.
        recycleRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);

        String[] recyclerTitles = getResources().getStringArray(R.array.home_recycler_title);
        String[] recyclerSubTitles = getResources().getStringArray(R.array.home_recycler_subtitle);
        // Only four backgrounds exist, so the title array may hold at most four entries, and the
        // subtitle array must be at least as long as the title array, or the loop below goes out
        // of bounds.
        int[] recyclerBgs = {R.mipmap.home_three_img1, R.mipmap.home_three_img2, R.mipmap.home_three_img3, R.mipmap.home_three_img4};

        List<HomeRecyclerBean> recyclerList = new ArrayList<>();
        for (int i = 0; i < recyclerTitles.length; i++) {
            HomeRecyclerBean recyclerBean = new HomeRecyclerBean();
            recyclerBean.setBgRes(recyclerBgs[i]);
            recyclerBean.setTitle(recyclerTitles[i]);
            recyclerBean.setSubtitle(recyclerSubTitles[i]);
            recyclerList.add(recyclerBean);
        }
        recyclerAdapter = new HomeRecyclerAdapter(recyclerList, getActivity());
        recyclerAdapter.setCallback(this);
        recycleRefreshView.getRefreshableView().setAdapter(recyclerAdapter);
    }

    /**
     * Draws whatever is cached first so the screen is filled at once, then asks the server for
     * fresh index data.
     */
    private void loadData() {
        String homeData = PreferenceUtils.getInstance().getHomeData();
        if (homeData.equals("")) {
            showLocalHomeData();
        } else {
            showHomeData(JSON.parseObject(homeData, HomeBean.DataBeanX.class));
        }
        // The string read at start is kept so the reply can be compared with what is already on
        // screen.
        final String cachedData = homeData;
        dataRequest = RequestManager.execute(new ObbelixRequest(ApiConfig.getUrl("getStudentIndex"), null, new HttpCallback() {
            @Override
            public void onResponse(BBObject response) {
                HomeBean homeBean = (HomeBean) response;
                showPublicCl(homeBean);
            }

            // Returns early if the fragment was detached while the request ran, because the views
            // and getActivity() may no longer be usable.
            public void showPublicCl(HomeBean homeBean) {
                if (isStateInvalid() || !isAdded()) {
                    return;
                }
                if (homeBean != null && homeBean.getData() != null) {
                    List<HomeBean.DataBeanX.DataBean.Banner3Bean> banner3 = homeBean.getData().getData().getBanner3();
                    showPublicClass(banner3);
                    // The public-class list is cleared before caching, so the cached JSON and the
                    // redraw check leave it out; it is drawn from each reply instead.
                    homeBean.getData().getData().setBanner3(null);
                    String cacheData = JSON.toJSONString(homeBean.getData());
                    PreferenceUtils.getInstance().saveHomeData(cacheData);
                    String md5Cache = MD5Utils.md5(cacheData);
                    String md5Local = MD5Utils.md5(cachedData);
                    // Redraws only when the new serialized data differs from the cached string,
                    // which avoids resetting the banner when nothing changed.
                    if (!md5Cache.equals(md5Local)) {
                        showHomeData(homeBean.getData());
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Hands completion to onLoadFinished from the finish callback rather than from
                // onResponse.
                onLoadFinished();
            }

            @Override
            public void onException(String reason) {
                super.onException(reason);
            }
        }));
    }

    /**
     * Asks for page 1 with a limit of 1, so at most one course is fetched for the course card.
     */
    private void loadCourseList(){
        Map<String,String> params = new HashMap<>();
        params.put("cur_page",String.valueOf(1));
        params.put("limit",String.valueOf(1));
        params.put("source",String.valueOf(1));
        addRequest(RequestManager.execute(new ObbelixRequest(ApiConfig.getUrl("courseList"), params,
                new CourseListCallback())));
    }
    /**
     * An inner class so it can reach the fragment's state checks and myCourseLayout.
     */
    class CourseListCallback extends HttpCallback{
                @Override
                public void onResponse(BBObject response) {
                    showCourseList((CourseTodoListBean) response);
                }
        
                public void showCourseList(CourseTodoListBean courseListBean){
                    // Guards against a reply that arrives after the fragment was detached, since
                    // the timer can keep firing requests.
                    if (isStateInvalid() || !isAdded()) {
                        return;
                    }
                    if (courseListBean != null) {
                        myCourseLayout.setCourseData(courseListBean);
                    }
                }
        
                @Override
                public void onStart() {
        
                }
        
                @Override
                public void onFinish() {
        
                }
        
                @Override
                public void onException(String reason) {
        
                }
    }


    /**
     * Holds the URL list of the latest loadBanners call; image callbacks compare their own list
     * with this field by identity to find out whether they are stale.
     */
    List<String> bannerUrls = new ArrayList<>();

    /**
     * Requires banner and banner2_pad; a paid user reads entry 1 of banner2_pad, so that list
     * needs two entries, and the video list must have at least one.
     */
    private void showHomeData(HomeBean.DataBeanX data) {
        if (data == null || data.getData() == null || data.getData().getBanner() == null || data.getData().getBanner2_pad() == null) {
            return;
        }
        bannerCount = data.getData().getBanner().size();
        HomeBean.DataBeanX.DataBean.Banner2Bean banner2Bean;
        // An unpaid value of 0 marks a paying user; any other value is treated as a new user.
        if (data.getUnpaid() == 0) {
            userStatus = UserStatus.PAY_USER;
            banner2Bean = data.getData().getBanner2_pad().get(1);
            // Cleared here, but showBanner2 below sets it again to the invite text.
            twoBottomText.setText("");
            referralUrl = banner2Bean.getUrl();
            referralTitle = banner2Bean.getTitle();
            PreferenceUtils.getInstance().setPaidUser(true);
            myCourseLayout.setVisibility(View.VISIBLE);
        } else {
            userStatus = UserStatus.NEW_USER;
            banner2Bean = data.getData().getBanner2_pad().get(0);
            // Stopped while the paid flag still holds, since stopRefreshTimer acts only then.
            stopRefreshTimer();
            PreferenceUtils.getInstance().setPaidUser(false);
            myCourseLayout.setVisibility(View.GONE);
        }
        // Must come after userStatus is set, because showBanner2 picks its text and image from it.
        showBanner2(banner2Bean);
        UserEvent event = new UserEvent("home_view");
        event.addEventArgs("user_type", String.valueOf(userStatus.getValue()));
        EventReporter.addEvent(event);

        promoVideoUrl = data.getData().getVideo().get(0).getUrl();
        loadBanners(data.getData().getBanner());
    }

    /**
     * Fills the second card's title and subtitle from the server entry; the bottom text and image
     * come from local resources chosen by userStatus.
     */
    private void showBanner2(HomeBean.DataBeanX.DataBean.Banner2Bean banner2Bean) {
        if (banner2Bean == null) {
            return;
        }
        twoTitle.setText(banner2Bean.getTitle());
        twoDes.setText(banner2Bean.getSubtitle());
        if (userStatus == UserStatus.NEW_USER) {
            twoBottomText.setText(freeBottomText);
            twoImage.setImageResource(R.mipmap.home_two_free_img);
        } else {
            twoBottomText.setText(inviteBottomText);
            twoImage.setImageResource(R.mipmap.home_two_invite_img);
        }
    }


    /**
     * Builds the public-class list adapter each time fresh index data arrives, with a click
     * handler for items and a clickable "all" tail at the end.
     */
    private void showPublicClass(final List<HomeBean.DataBeanX.DataBean.Banner3Bean> banners) {
        PublicClassAdapter adapter = new PublicClassAdapter(R.layout.home_public_class_item, banners);
        adapter.a(new c_2.d() {

            @Override
            public void a(c_2 baseQuickAdapter, View view, int position) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
                } else {
                    try {
                        HomeBean.DataBeanX.DataBean.Banner3Bean bean = banners.get(position);
                        String unionData = bean.getUnion_data();
                        String[] strings = unionData.split("-");
                        // union_data has the form "cid-grade-subject"
                        int grade = -1, subject = -1, id = -1;
                        // Anything other than exactly three parts leaves all three ids at -1. A
                        // part that is not a number throws into the catch below, so neither the
                        // class page nor the event follows. For example, "12-3-5" gives id 12,
                        // grade 3 and subject 5.
                        if (strings != null && strings.length == 3) {
                            id = Integer.parseInt(strings[0]);
                            grade = Integer.parseInt(strings[1]);
                            subject = Integer.parseInt(strings[2]);
                        }
                        // The bean's URL is only checked for content; the class page is opened
                        // from the parsed ids with source 3.
                        if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                            openPublicClass(grade, subject, id, 3);
                        }
                        UserEvent event = new UserEvent("home_openclass_banner_click");
                        event.addEventArgs("index", String.valueOf(position));
                        event.addEventArgs("open_cid", String.valueOf(id));
                        // Uses the stored paid flag instead of userStatus, with the same 1 or 2
                        // values as UserStatus.
                        event.addEventArgs("user_type", String.valueOf(PreferenceUtils.getInstance().isPaidUser() ? 2 : 1));
                        EventReporter.addEvent(event);
                    } catch (Exception e) {}
                }
            }
        });
        adapter.setScreenWidth(screenWidth);

        TextView textView = new TextView(getActivity());
        textView.setEms(1);
        textView.setText(AppContext.getContext().getResources().getString(R.string.home_xueba_public_all_str));
        textView.setTextSize(18);
        textView.setTextColor(AppContext.getContext().getResources().getColor(R.color.colorTvBlack));
        // A one-em-wide TextView makes the label stack one character per line.
        adapter.c(textView, -1, 0);
        LinearLayout linearLayout = adapter.F();
        linearLayout.setGravity(android.view.Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.recycler_footer_bg_shape);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.width = DensityUtils.dp2px(48.0F);
        linearLayout.setLayoutParams(params);
        // A click on this layout opens the full public-class list with no grade, subject or class
        // chosen, again with source 3.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
                } else {
                    UserEvent.addHomeEvent("home_openclass_banner_footer_click");
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
                    } else {
                        openPublicClass(-1, -1, -1, 3);
                    }
                }
            }
        });
        ViewGroup.LayoutParams publicParams = publicRecycler.getLayoutParams();
        // Replaces the height set in initViews. For a 1080 px screen it is 1080 * 0.271 * 0.612,
        // about 179 px.
        publicParams.height = (int) (screenWidth * 0.271f * 0.612);
        publicRecycler.setLayoutParams(publicParams);
        publicRecycler.setAdapter(adapter);
    }

    /**
     * Loads every banner image at a size taken from the screen width, then builds the cover flow
     * once all of them have arrived. At 2 px per dp a 2048 px screen gives 2048 - 800 = 1248 px
     * wide and 1248 / 2.49 = 501 px tall.
     */
    private void loadBanners(final List<HomeBean.DataBeanX.DataBean.BannerBean> list) {
        if (list != null) {
            final int bannerWidth = screenWidth - DensityUtils.dp2px(400.0F);
            final int bannerHeight = (int) (bannerWidth / 2.49f);
            final List<Bitmap> mBitmap = new ArrayList<>(list.size());
            // Each call starts a new URL list and count, and loads of an earlier call are dropped.
            bannerUrls = new ArrayList<>();
            final List<String> urls = bannerUrls;
            loadedBannerCount = 0;
            for (int i = 0; i < list.size(); i++) {
                bannerUrls.add(list.get(i).getImage_url());
                // Pre-filled with nulls so each bitmap can be set at its URL's index, whatever
                // order the loads finish in.
                mBitmap.add(null);
            }
            for (int i = 0; i < list.size(); i++) {
                ObbelixImageLoader.getInstance(getContext()).loadImage(list.get(i).getImage_url(), bannerWidth, bannerHeight, new ObbelixImageLoader.LoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A null bitmap is not counted, so the flow appears only when every URL
                        // has produced one. A callback from an older call fails the identity check
                        // and is ignored.
                        if (loadedImage != null && urls == bannerUrls) {
                            int index = bannerUrls.indexOf(imageUri);
                            // Each image is scaled to the banner size and given 8 dp rounded
                            // corners before it is stored.
                            loadedImage = BitmapUtils.zoomBitmap(loadedImage, bannerWidth, bannerHeight);
                            loadedImage = BitmapUtils.toRoundCorner(loadedImage, DensityUtils.dp2px(8f));
                            mBitmap.set(index, loadedImage);
                            loadedBannerCount++;
                            if (loadedBannerCount == list.size()) {
                                showBannerFlow(mBitmap, list);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Auto-scroll starts only if the fragment is visible; otherwise setUserVisibleHint starts it
     * later.
     */
    private void showBannerFlow(final List<Bitmap> mBitmap, final List<HomeBean.DataBeanX.DataBean.BannerBean> bannerList) {
        BannerAdapter bannerAdapter = new BannerAdapter(mBitmap);
        bannerView.setAdapter(bannerAdapter);
        bannerView.setLoop(true);
        if (getUserVisibleHint()) {
            bannerView.startAutoScroll();
        }
        bannerView.setImageClickListener(new CoverFlowView.OnImageClickListener() {
            @Override
            public void onImageClick(CoverFlowView view, int position) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
                } else {
                    view.setSelection(position);
                    UserEvent event = new UserEvent("home_banner_click");
                    // The event records the clicked position counting from 1 under both keys.
                    event.addEventArgs("user_type", String.valueOf(position + 1));
                    event.addEventArgs("to_index", String.valueOf(position + 1));
                    EventReporter.addEvent(event);
                    if (bannerList != null) {
                        String type = bannerList.get(position).getType();
                        String url = bannerList.get(position).getUrl();
                        // A banner with an empty URL or type does nothing. Type "1" opens the
                        // in-app web page, type "2" hands the URL to the system with ACTION_VIEW,
                        // and any other type is ignored.
                        if (!StringUtils.isNotEmpty(url) || !StringUtils.isNotEmpty(type)) {
                            return;
                        }
                        if (type.equals("1")) {
                            CommonWebActivity.start(getActivity(), "", url);
                        } else if (type.equals("2")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * will change the image
     */
    private void selectBtnStatus(BtnStatus status) {
        // Exactly one button ends up selected and the bottom picture follows it; the event sends
        // the user type and the chosen term value.
        btnStatus = status;
        if (status == BtnStatus.PRIMARY) {
            btnPrimary.setSelected(true);
            btnSenior.setSelected(false);
            btnJunior.setSelected(false);
            homeBottomBg.setImageResource(btnImages[0]);
        } else if (status == BtnStatus.JUNIOR) {
            btnPrimary.setSelected(false);
            btnSenior.setSelected(false);
            btnJunior.setSelected(true);
            homeBottomBg.setImageResource(btnImages[1]);
        } else if (status == BtnStatus.SENIOR) {
            btnPrimary.setSelected(false);
            btnSenior.setSelected(true);
            btnJunior.setSelected(false);
            homeBottomBg.setImageResource(btnImages[2]);
        }

        UserEvent event = new UserEvent("home_course_system_click");
        event.addEventArgs("user_type", String.valueOf(userStatus.getValue()));
        event.addEventArgs("term", String.valueOf(btnStatus.getValue()));
        EventReporter.addEvent(event);

    }

    @Override
    public void onClick(View v) {
        // The fast-click check runs first, then the network check, so even switching picker
        // buttons needs a connection.
        if (DensityUtils.isFastClick()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_primary:
                selectBtnStatus(BtnStatus.PRIMARY);
                break;
            case R.id.btn_junior:
                selectBtnStatus(BtnStatus.JUNIOR);
                break;
            case R.id.btn_senior:
                selectBtnStatus(BtnStatus.SENIOR);
                break;
            case R.id.rl_two_layout:
                onReferralClick();
                break;
            case R.id.home_tv_public_all_class:
                UserEvent.addHomeEvent("home_openclass_all_click");
                // Source 1 marks the "all classes" link, as opposed to source 3 from the list
                // items and its tail.
                openPublicClass(-1, -1, -1, 1);
                break;
        }
    }

    /**
     * Opens the public-class page only after the PUBLIC_CLASS_PERMISSIONS are granted; -1 for
     * grade, subject and cid is passed when no particular class was picked.
     */
    private void openPublicClass(final int grade, final int subject, final int cid, final int source) {
        PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> perms) {
                super.onGranted(perms);
                // The network is checked again here because the grant can come later than the
                // click, after the user answers the permission prompt.
                if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    DensityUtils.showToast(R.string.error_network);
                } else {
                    PublicClassActivity.start(getActivity(), grade, subject, cid, source);
                    UserEvent event = new UserEvent("openclass_list_view");
                    event.addEventArgs("source", String.valueOf(source));
                    EventReporter.addEvent(event);
                }
            }

            @Override
            public void onDenied(List<String> perms) {
                super.onDenied(perms);
                DensityUtils.showToast("没有权限，无法查看公开课哦~");
            }

            @Override
            public void onShowRationale(List<String> perms) {
                // The rationale dialog gets this same callback and the permission list, with the
                // permission names joined to the message text.
                PermissionHelper.showRationaleDialog(getActivity(), PermissionHelper.getPermissionNames(perms) + "查看公开课哦~", this, perms);
            }

            @Override
            public void onNeverAskAgain(List<String> perms) {
                super.onNeverAskAgain(perms);
                PermissionHelper.openSettings(getActivity(), 528);
            }
        }, PermissionHelper.PUBLIC_CLASS_PERMISSIONS);
    }

    /**
     * New users are sent to the audition flow. Paying users open the referral page with
     * "&source=8" added to the stored URL, which expects that URL to already carry a query string.
     */
    private void onReferralClick() {
        if (userStatus == UserStatus.NEW_USER) {
            UserEvent event = new UserEvent("home_get_audition_click");
            EventReporter.addEvent(event);
            // The event is still reported even when the fragment can no longer start an activity.
            if (isStateInvalid() || getActivity() == null) {
                return;
            }
            AuditionHelper.start(getActivity(), 0);
        } else {
            EventReporter.addEvent(new UserEvent("home_referral_click"));
            if (!StringUtils.isEmpty(referralUrl)) {
                StringBuilder sb = new StringBuilder();
                sb.append(referralUrl).append("&source=").append(8);
                String url = sb.toString();
                CommonWebActivity.start(getActivity(), referralTitle, url);
            }
        }
    }

    /**
     * Called through HomeRecyclerAdapter.Callback; it plays the promo video only when a URL has
     * arrived from the home data.
     */
    @Override
    public void onVideoClick() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            DensityUtils.showToast(DensityUtils.getString(R.string.error_network));
        } else if (!StringUtils.isEmpty(promoVideoUrl)) {
            UserEvent event = new UserEvent("home_promo_video_play");
            event.addEventArgs("user_type", String.valueOf(userStatus.getValue()));
            EventReporter.addEvent(event);
            Bundle bundle = new Bundle();
            bundle.putString("videoUrl", promoVideoUrl);
            bundle.putString("title", DensityUtils.getString(R.string.home_1to1_online_teaching));
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the index request is cancelled here; course-list requests go through addRequest
        // instead.
        if (dataRequest != null) {
            RequestManager.cancel(dataRequest);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "----setUserVisibleHint:" + isVisibleToUser);
        // This can be called before onCreateView, so bannerView may still be null.
        // startRefreshTimer acts only for paid users.
        if (isVisibleToUser) {
            startRefreshTimer();
            if (bannerView != null) {
                bannerView.startAutoScroll();
            }
        } else {
            stopRefreshTimer();
            if (bannerView != null) {
                bannerView.stopAutoScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh while the screen is paused; onStart or a visibility change starts it
        // again.
        stopRefreshTimer();
    }

    /**
     * 开启定时任务之前 停止之前的定时任务
     *
     */
    private void startRefreshTimer() {
        // Calling stop first keeps at most one timer running. The task fires right away and then
        // every 60,000 ms, and each run only posts an empty message to refreshHandler.
        if (PreferenceUtils.getInstance().isPaidUser()) {
            Logger.debug(TAG, "ceshi------sendTask");
            stopRefreshTimer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    refreshHandler.sendEmptyMessage(0);
                }
            };
            try {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(refreshTask, 0, 1000 * 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRefreshTimer(){
        // Does nothing while the stored paid flag is false, so the flag must still be true when a
        // running timer is stopped.
        if (PreferenceUtils.getInstance().isPaidUser()) {
            Logger.debug(TAG, "ceshi------stopTask");
            try {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

/*
 * Builds the home screen of a credit-card app: a rotating text ticker, an image banner carousel, a
 * grid of recommended banks, a fixed grid of card themes, and a list of hot cards whose first
 * three entries also fill three featured slots. Each section first uses the lists passed in
 * through newInstance. If a list is null or empty, that section fetches its data with a signed
 * POST request and fills its view when the response arrives. Pulling down to refresh repeats all
 * four fetches. Every tap checks whether a user is stored, opens LoginActivity when none is, and
 * otherwise opens a detail or web screen and logs an analytics event.
 */
package com.vellatra.credit.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.HPagerAdapter;
import com.vellatra.credit.adapter.MainAdapter;
import com.vellatra.credit.adapter.MainBankAdapter;
import com.vellatra.credit.adapter.MainThemeAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.model.Banner;
import com.vellatra.credit.model.MainScroll;
import com.vellatra.credit.model.MainTheme;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.ui.my.BankListActivity;
import com.vellatra.credit.ui.window.LimitActivity;
import com.vellatra.credit.ui.window.QueryBankActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.HViewPager;
import com.vellatra.credit.widget.MJNPageTransformer;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.container.AcFunFooter;
import com.vellatra.credit.widget.container.AliHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */

public class MainFragment extends Fragment implements OnItemClickListener, View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; each pair must use the same
     * key or that section falls back to a network fetch.
     */
    private static final String ARG_LIST = "list";
    private static final String ARG_SCROLL = "scroll";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_BANK = "bank";
    private static final String ARG_BANNER = "banner";
    private static final String TAG = "MainFragment";
    private NestedScrollView scrollView;
    private RecyclerView lvList, gvBank, gvTheme;
    private HViewPager vpMain;
    private ArrayList<BankClassify> list;
    private ArrayList<MainScroll> lScroll;
    private MainAdapter mAdapter;
    private ConvenientBanner convenientBanner;
    /**
     * Entry rows for the bank service, progress query, limit test and credit check screens;
     * onClick tells them apart by view id.
     */
    private LinearLayout lySchedule, lyBankService, lyLimit, lySearch;
    /**
     * Gate for the ticker loop: mRunnable only sends a tick while this is true, so setting it
     * false in onPause or onDestroy stops the loop at its next 3-second step.
     */
    private boolean isRun = true;
    /**
     * Kept so the ticker is started once; init and getScrollList both skip starting a new thread
     * when it is already set, so repeated refreshes never run two tick chains.
     */
    private Thread thread;
    /**
     * Index of the next ticker page to show; handleMessage wraps it back to 0 when it reaches
     * lScroll.size().
     */
    private int last = 0;
    private HPagerAdapter mScrollAdapter;
    private ArrayList<String> imageUrls;
    private ArrayList<Bank> mainBanks;
    private ArrayList<MainTheme> mainThemes;
    private MainThemeAdapter mThemeAdapter;
    private MainBankAdapter mBankAdapter;
    private SpringView springView;
    /**
     * Vertical offset restored when the fragment is shown again; it matches the smoothScrollTo(0,
     * 10) done at the end of init.
     */
    private int scrollY = 10;
    private RelativeLayout rlSchedule, rlCard;
    private LinearLayout lyBankClassify;
    private TextView tvBankClassify, tvBankClassifyC, tvSchedule, tvScheduleC, tvCard, tvCardC;
    private ImageView ivBankClassify, ivSchedule, ivCard;
    private ArrayList<Banner> banners;
    /**
     * intent and map are reused by every click handler; each handler assigns a fresh value before
     * using it, so no state carries between clicks.
     */
    private Intent intent;
    HashMap<String, String> map;
    /**
     * Stored login state; each click handler creates it lazily if it is still null and sends the
     * user to LoginActivity when hasData() is false.
     */
    UserInfo userInfo;
    /**
     * One ticker step: it only sends message 0 to mHandler, which moves the pager and then posts
     * this runnable again after 3 seconds, so the chain keeps itself going while isRun holds.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // When isRun is false no message is sent, so nothing re-posts the runnable and the
            // chain ends until onResume posts it again.
            if (isRun) {
                mHandler.sendEmptyMessage(0);
            }
        }
    };
    /*滚动字幕自动翻页，每3秒一次*/
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the fragment, so vpMain can be changed here even when
        // the first tick came from the helper thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no ticker items the handler does nothing and posts nothing, so the loop stops
            // until a new list and a new tick arrive.
            if (lScroll != null && lScroll.size() != 0) {
                // Wraps the index; also covers a refresh that replaced lScroll with a shorter list
                // while last still pointed past its end.
                if (last >= lScroll.size()) {
                    last = 0;
                }
                // Example with 3 items: pages 0, 1, 2 are shown with last becoming 1, 2, 3; on the
                // next tick last resets to 0 and page 0 is set without animation, so the jump back
                // is not animated across all pages.
                if (last == 0) {
                    vpMain.setCurrentItem(last, false);
                } else {
                    vpMain.setCurrentItem(last);
                }
                last++;
                // Schedules the next step; together with mRunnable this gives one page change
                // every 3 seconds.
                mHandler.postDelayed(mRunnable, 3000);
            }
        }

    };

    /**
     * Packs the five preloaded lists into the arguments Bundle as Serializable values; any of them
     * may be null, and onCreate then leaves the matching field null so init fetches it.
     */
    public static MainFragment newInstance(ArrayList<BankClassify> list, ArrayList<MainScroll> lScroll,
                                          ArrayList<String> imageUrls, ArrayList<Bank> mainBanks, ArrayList<Banner> banners) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, list);
        args.putSerializable(ARG_SCROLL, lScroll);
        args.putSerializable(ARG_IMAGE, imageUrls);
        args.putSerializable(ARG_BANK, mainBanks);
        args.putSerializable(ARG_BANNER, banners);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every list stays null and init fetches all four sections from the
        // network.
        if (getArguments() != null) {
            list = (ArrayList<BankClassify>) getArguments().getSerializable(ARG_LIST);
            lScroll = (ArrayList<MainScroll>) getArguments().getSerializable(ARG_SCROLL);
            imageUrls = (ArrayList<String>) getArguments().getSerializable(ARG_IMAGE);
            banners = (ArrayList<Banner>) getArguments().getSerializable(ARG_BANNER);
            mainBanks = (ArrayList<Bank>) getArguments().getSerializable(ARG_BANK);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as a Fragment must return an
        // unattached view.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        lvList = (RecyclerView) view.findViewById(R.id.lvMain);
        vpMain = (HViewPager) view.findViewById(R.id.vpMain);
        gvBank = (RecyclerView) view.findViewById(R.id.gvMain_bank);
        gvTheme = (RecyclerView) view.findViewById(R.id.gvMain_theme);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        lyBankClassify = (LinearLayout) view.findViewById(R.id.lyMain_bankClassify);
        rlSchedule = (RelativeLayout) view.findViewById(R.id.rlMain_schedule);
        rlCard = (RelativeLayout) view.findViewById(R.id.rlMain_card);
        springView = (SpringView) view.findViewById(R.id.spMain);
        scrollView = (NestedScrollView) view.findViewById(R.id.svMain);
        lySchedule = (LinearLayout) view.findViewById(R.id.lyMain_schedule);
        lyBankService = (LinearLayout) view.findViewById(R.id.lyMain_bankService);
        lyLimit = (LinearLayout) view.findViewById(R.id.lyMain_limit);
        lySearch = (LinearLayout) view.findViewById(R.id.lyMain_search);
        ivBankClassify = (ImageView) view.findViewById(R.id.ivMain_bankClassify);
        ivSchedule = (ImageView) view.findViewById(R.id.ivMain_schedule);
        ivCard = (ImageView) view.findViewById(R.id.ivMain_card);
        tvBankClassify = (TextView) view.findViewById(R.id.tvMain_bankClassify_t);
        tvSchedule = (TextView) view.findViewById(R.id.tvMain_schedule);
        tvCard = (TextView) view.findViewById(R.id.tvMain_card);
        tvBankClassifyC = (TextView) view.findViewById(R.id.tvMain_bankClassify_c);
        tvScheduleC = (TextView) view.findViewById(R.id.tvMain_schedule_c);
        tvCardC = (TextView) view.findViewById(R.id.tvMain_card_c);
        // Nested scrolling is turned off so the three RecyclerViews lay out at full height and
        // scroll together with the outer NestedScrollView instead of on their own.
        lvList.setNestedScrollingEnabled(false);
        gvBank.setNestedScrollingEnabled(false);
        gvTheme.setNestedScrollingEnabled(false);
        // Hot cards use a single column, themes a 2-column grid, and banks a 4-column grid;
        // getBankData asks for pageCount 8, which fills two rows of four.
        lvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        gvTheme.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        gvBank.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        lvList.setFocusable(false);
        convenientBanner.setFocusable(true);
        /*初始化主题与刷新*/
        initData();
        /*活跃度*/
        userInfo = new UserInfo(getActivity());
        // Sends the daily activity request only when a user is stored; openApp needs the user id
        // to build its sign.
        if (userInfo.hasData()) {
            openApp(userInfo.getUser().getId());
        }
        // mainThemes is filled by initData just above, so the theme grid always shows the four
        // built-in entries with no network call.
        mThemeAdapter = new MainThemeAdapter(getActivity(), R.layout.simple_main_theme_list, mainThemes);
        gvTheme.setAdapter(mThemeAdapter);
        mThemeAdapter.setOnItemClickListener(themeOnItemClick);
        /*滚动字幕*/
        if (lScroll != null && !lScroll.isEmpty()) {
            // Preloaded ticker items are shown at once; the thread only fires the first tick, and
            // mHandler keeps the loop going after that.
            mScrollAdapter = new HPagerAdapter(getActivity(), lScroll);
            vpMain.setAdapter(mScrollAdapter);
            vpMain.setCurrentItem(0);
            vpMain.setPageTransformer(true, new MJNPageTransformer());
            vpMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Same guard as in getScrollList, so whichever path fills the ticker first starts the
            // loop and the other does not start a second one.
            if (thread == null) {
                thread = new Thread(mRunnable);
                thread.start();
            }
        } else {
            getScrollList();
        }
        /*轮播图*/
        if (imageUrls != null && !imageUrls.isEmpty()) {
            // Each banner page gets its own NetworkImageHolderView; the two indicator images mark
            // the selected and unselected dots, and taps go to this fragment's onItemClick.
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, imageUrls).setPageIndicator(new int[]{R.mipmap.dot_focus, R.mipmap.dot_blur})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(this);
        } else {
            getBanner();
        }
        /*推荐银行*/
        if (mainBanks != null && !mainBanks.isEmpty()) {
            // Bank taps go through bankOnItemClick, which may open a web page or the bank's card
            // list.
            mBankAdapter = new MainBankAdapter(getActivity(), R.layout.simple_main_bank_list, mainBanks);
            gvBank.setAdapter(mBankAdapter);
            mBankAdapter.setOnItemClickListener(bankOnItemClick);
        } else {
            getBankData();
        }
        /*火热卡片*/
        if (list != null && !list.isEmpty()) {
            // The full hot-card list fills lvList, and its first three items also fill the three
            // featured slots.
            mAdapter = new MainAdapter(getActivity(), R.layout.simple_main_list, list);
            lvList.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mainOnItemClick);
            // The featured slots are filled only when there are at least 3 items; with fewer they
            // keep their layout defaults, and onClick still checks the size for each slot before
            // opening anything.
            if (list.size() > 2) {
                tvBankClassify.setText(list.get(0).getName());
                tvBankClassifyC.setText(list.get(0).getMark());
                tvSchedule.setText(list.get(1).getName());
                tvScheduleC.setText(list.get(1).getMark());
                tvCard.setText(list.get(2).getName());
                tvCardC.setText(list.get(2).getMark());
                Glide.with(getActivity()).load(list.get(0).getPic()).into(ivBankClassify);
                Glide.with(getActivity()).load(list.get(1).getPic()).into(ivSchedule);
                Glide.with(getActivity()).load(list.get(2).getPic()).into(ivCard);
            }
        } else {
            getHotData();
        }
        // Starts the page 10 pixels down, the same value stored in scrollY and restored in
        // onHiddenChanged.
        scrollView.smoothScrollTo(0, 10);
        // All seven entry views share onClick, which switches on the view id.
        lyBankClassify.setOnClickListener(this);
        rlSchedule.setOnClickListener(this);
        rlCard.setOnClickListener(this);
        lyBankService.setOnClickListener(this);
        lySchedule.setOnClickListener(this);
        lySearch.setOnClickListener(this);
        lyLimit.setOnClickListener(this);
    }

    /**
     * Builds the four fixed theme cards and configures pull-to-refresh; it runs before the theme
     * adapter is created in init, so mainThemes is never null there.
     */
    private void initData() {
        mainThemes = new ArrayList<>();
        /*主题图标与名称*/
        int[] themePic = {R.mipmap.home_icon_cash, R.mipmap.home_icon_cent, R.mipmap.home_icon_shop, R.mipmap.home_icon_travel,
                R.mipmap.home_theme_05, R.mipmap.home_theme_06, R.mipmap.home_theme_07, R.mipmap.home_theme_08};
        String[] themeText = {"车主卡", "境外卡", "取现卡", "娱乐卡", "商旅卡", "航空卡", "超市卡", "购物卡"};
        // Card 0 uses title index 7 and icon index 2, card 1 title 4 and icon 3, card 2 title 2
        // and icon 0, card 3 title 3 and icon 1; themeOnItemClick sends each card's title index
        // plus one as the theme code.
        MainTheme main = new MainTheme();
        main.setTitle(themeText[7]);
        main.setImage(themePic[2]);
        main.setContent("特惠商户  享礼遇");
        mainThemes.add(main);
        MainTheme main1 = new MainTheme();
        main1.setTitle(themeText[4]);
        main1.setImage(themePic[3]);
        main1.setContent("全球特惠  贵宾服务");
        mainThemes.add(main1);
        MainTheme main2 = new MainTheme();
        main2.setTitle(themeText[2]);
        main2.setImage(themePic[0]);
        main2.setContent("高额度  低手续费");
        mainThemes.add(main2);
        MainTheme main3 = new MainTheme();
        main3.setTitle(themeText[3]);
        main3.setImage(themePic[1]);
        main3.setContent("精彩生活  享折扣");
        mainThemes.add(main3);
        /*初始化刷新*/
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.TOP);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads all four network sections even if they were preloaded; only
                // getScrollList closes the refresh header, in its onAfter.
                getScrollList();
                getBanner();
                getBankData();
                getHotData();
            }

            @Override
            public void onLoadmore() {
            }
        });
        // The header and footer share the backgroundColor resource so the pull area blends with
        // the page.
        springView.setHeader(new AliHeader(getActivity(), R.color.backgroundColor, true));
        springView.setFooter(new AcFunFooter(getActivity(), R.color.backgroundColor));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("" + hidden);
        // Each time the fragment is shown again, the scroll view returns to the fixed scrollY
        // offset instead of where the user left it.
        if (!hidden) {
            LogUtil.d("Hidden");
            scrollView.smoothScrollTo(0, scrollY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticker chain; interrupting the helper thread has little effect because its run
        // method only sends one message.
        isRun = false;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        // Cancels pending requests sent with tag(this); every request in this class uses that tag,
        // so no response callback should touch the views after the fragment is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRun is false only after onPause, so on the first resume after creation this is skipped
        // and the ticker relies on the start made in init or getScrollList.
        if (!isRun) {
            isRun = true;
            // Clears any pending runnable before posting, so a resume never leaves two ticks
            // queued and the pager keeps a 3-second step.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 3000);
        }
        // The banner carousel flips every 5 seconds while the fragment is resumed; onPause stops
        // it.
        convenientBanner.startTurning(5000);
        // Pairs with onPageEnd in onPause under the same TAG so the analytics page time is
        // measured across resume and pause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ticker stops after its current wait, because the next mRunnable call sees isRun
        // false and sends nothing.
        isRun = false;
        convenientBanner.stopTurning();
        MobclickAgent.onPageEnd(TAG);
    }

    /*BankItem点击事件*/
    private MultiItemTypeAdapter.OnItemClickListener<Bank> bankOnItemClick = new MultiItemTypeAdapter.OnItemClickListener<Bank>() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
            // The first bank tap may come before userInfo was set, so it is created here the same
            // way as in init.
            if (userInfo == null) {
                userInfo = new UserInfo(getActivity());
            }
            if (userInfo.hasData()) {
                // An empty showUrl means no web page is set for the bank, so its card list opens
                // in BankClassifyActivity with the bank id, no theme ("0") and isAll false;
                // otherwise the URL opens in WebActivity.
                if (bank.getShowUrl().isEmpty()) {
                    intent = new Intent(getActivity(), BankClassifyActivity.class);
                    intent.putExtra("bank", bank.getId());
                    intent.putExtra("name", bank.getBankName());
                    intent.putExtra("theme", "0");
                    intent.putExtra("isAll", false);
                    // The analytics event is sent only on the card-list path; the web-page path
                    // opens without logging.
                    map = new HashMap<>();
                    map.put("type", "银行推荐");
                    map.put("value", "银行推荐 : " + bank.getBankName());
                    MobclickAgent.onEvent(getActivity(), "Main", map);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", bank.getShowUrl());
                    startActivity(intent);
                }
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
            return false;
        }
    };
    /*ThemeItem 点击事件*/
    private MultiItemTypeAdapter.OnItemClickListener<MainTheme> themeOnItemClick = new MultiItemTypeAdapter.OnItemClickListener<MainTheme>() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, MainTheme mainTheme, int position) {
            int theme;
            // Maps grid position to theme code: 0 to 8, 1 to 5, 2 to 3, 3 to 4. Each is the title
            // index chosen in initData plus one; for example position 0 shows title index 7 and
            // sends 8. Any other position sends 0.
            switch (position) {
                case 0:
                    theme = 8;
                    break;
                case 1:
                    theme = 5;
                    break;
                case 2:
                    theme = 3;
                    break;
                case 3:
                    theme = 4;
                    break;
                default:
                    theme = 0;
                    break;
            }
            if (userInfo == null) {
                userInfo = new UserInfo(getActivity());
            }
            // For logged-in users the chosen theme is passed as a string with bank "0", so
            // BankClassifyActivity filters by theme only.
            if (userInfo.hasData()) {
                intent = new Intent(getActivity(), BankClassifyActivity.class);
                intent.putExtra("theme", "" + theme);
                intent.putExtra("bank", "0");
                intent.putExtra("isAll", false);
                map = new HashMap<>();
                map.put("type", "主题推荐");
                map.put("value", "主题推荐 : " + mainTheme.getTitle());
                MobclickAgent.onEvent(getActivity(), "Main", map);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }

        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MainTheme mainTheme, int position) {
            return false;
        }
    };

    /**
     * Adapter holder for one banner page; it keeps the ImageView created in createView so UpdateUI
     * can load that page's image into it.
     */
    private class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Inflated with the banner as parent but not attached, so the layout's params apply
            // and the carousel still adds the view itself.
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_image, convenientBanner, false);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // A non-empty URL is loaded with the empty-banner image as placeholder and error
            // image, and caching all sizes on disk avoids refetching while the carousel cycles.
            if (!data.isEmpty()) {
                Glide.with(getActivity()).load(data).error(R.mipmap.ic_empty_banner).
                        placeholder(R.mipmap.ic_empty_banner).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            } else {
                // An empty URL shows the empty-banner image directly instead of sending a request.
                Glide.with(getActivity()).load(R.mipmap.ic_empty_banner).into(imageView);
            }
        }
    }

    /**
     * Banner tap handler. For logged-in users it opens the banner's target URL in WebActivity; a
     * banner whose image URL is empty ignores the tap.
     */
    @Override
    public void onItemClick(int position) {
        if (userInfo == null) {
            userInfo = new UserInfo(getActivity());
        }
        if (userInfo.hasData()) {
            // The image URL is checked, but the link is read from banners at the same position; in
            // getBanner, imageUrls is built from banners in the same order, so one index points to
            // the same banner in both lists.
            if (!imageUrls.get(position).isEmpty()) {
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", banners.get(position).getUrlStr());
                map = new HashMap<>();
                map.put("type", "banner");
                map.put("value", "banner");
                MobclickAgent.onEvent(getActivity(), "Main", map);
                startActivity(intent);
            }
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    /*火热卡片 条目点击 进入详情*/
    private MultiItemTypeAdapter.OnItemClickListener<BankClassify> mainOnItemClick = new MultiItemTypeAdapter.OnItemClickListener<BankClassify>() {

        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, BankClassify bankClassify, int position) {
            if (userInfo == null) {
                userInfo = new UserInfo(getActivity());
            }
            if (userInfo.hasData()) {
                // A hot card opens its urlStr in WebActivity; the event records the URL and the
                // tapped position, for example "火热办卡 : 2" for the third row.
                intent = new Intent(getActivity(), WebActivity.class);
                String url = bankClassify.getUrlStr();
                intent.putExtra("url", url);
                map = new HashMap<>();
                map.put("type", "火热办卡");
                map.put("value", url);
                map.put("position", "火热办卡 : " + position);
                MobclickAgent.onEvent(getActivity(), "Main", map);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }

        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, BankClassify bankClassify, int position) {
            return false;
        }

    };

    @Override
    public void onClick(View view) {
        // The three featured slots open list items 0, 1 and 2, while the four entry rows open
        // their own screens; every case sends a user with no stored data to LoginActivity.
        switch (view.getId()) {
            case R.id.lyMain_bankClassify://第一张火热卡片
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // The slot opens only if list has an item at that index; otherwise a logged-in
                    // tap does nothing.
                    if (list != null && list.size() > 0) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(0).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlMain_schedule://第二张火热卡片
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // Needs at least 2 items so that index 1 exists.
                    if (list != null && list.size() > 1) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(1).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlMain_card://第三张火热卡片
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // Needs at least 3 items so that index 2 exists.
                    if (list != null && list.size() > 2) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(2).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMain_bankService://银行服务
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // The "flag" extra tells BankListActivity to show its bank-service mode.
                    intent = new Intent(getActivity(), BankListActivity.class);
                    intent.putExtra("flag", "BankService");
                    map = new HashMap<>();
                    map.put("type", "银行服务");
                    map.put("value", "银行服务");
                    MobclickAgent.onEvent(getActivity(), "Main", map);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMain_schedule://进度查询
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // The progress query opens QueryBankActivity with its own "flag" value.
                    intent = new Intent(getActivity(), QueryBankActivity.class);
                    intent.putExtra("flag", "BankSchedule");
                    map = new HashMap<>();
                    map.put("type", "进度查询");
                    map.put("value", "进度查询");
                    MobclickAgent.onEvent(getActivity(), "Main", map);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMain_search://征信核查
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // Credit check opens a fixed address in WebActivity; it is not read from any
                    // server list.
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "http://credit.example/");
                    map = new HashMap<>();
                    map.put("type", "征信查询");
                    map.put("value", "征信查询");
                    MobclickAgent.onEvent(getActivity(), "Main", map);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMain_limit://额度测试
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    // The limit test opens LimitActivity with no extras.
                    intent = new Intent(getActivity(), LimitActivity.class);
                    map = new HashMap<>();
                    map.put("type", "额度测试");
                    map.put("value", "额度测试");
                    MobclickAgent.onEvent(getActivity(), "Main", map);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    /*获取轮播图*/
    private void getBanner() {
        String action = "GetBannerList";
        String url = "https://card.example/api/GetMainPageInfo.aspx?";
        // This call and getScrollList sign only the fixed salt, so their sign is the same on every
        // call and does not cover the action parameter.
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
                .post()
                .tag(this)
                .addParams("sign", sign)
                .addParams("action", action)
                .url(url).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(TAG, response.toString());
                        try {
                            // Anything other than "1" in ret is ignored with no message; a missing
                            // ret throws JSONException, which is caught and printed.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // optString returns an empty string when bannerInfoList is
                                // missing, and banners is then taken from whatever Gson makes of
                                // that string.
                                banners = gson.fromJson(response.optString("bannerInfoList"), new TypeToken<List<Banner>>() {
                                }.getType());
                                // Rebuilt from banners in the same order, which keeps positions
                                // matching for onItemClick.
                                imageUrls = new ArrayList<>();
                                for (Banner banner : banners) {
                                    imageUrls.add(banner.getPic());
                                }
                                // Replaces the carousel pages on every successful response, so a
                                // refresh shows the new set with the same holder, indicator and
                                // click handler as in init.
                                convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                    @Override
                                    public NetworkImageHolderView createHolder() {
                                        return new NetworkImageHolderView();
                                    }
                                }, imageUrls).setPageIndicator(new int[]{R.mipmap.dot_focus, R.mipmap.dot_blur})
                                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                                        .setOnItemClickListener(MainFragment.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*获取滚动字幕*/
    private void getScrollList() {
        String action = "GetWordsList";
        String url = "https://card.example/api/GetMainPageInfo.aspx?";
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
                .post()
                .tag(this)
                .addParams("sign", sign)
                .addParams("action", action)
                .url(url).build()
                .execute(new JSONCallBack() {
                    // The refresh header is closed here only; because onRefresh fires four
                    // requests, the pull animation ends when this request finishes, whatever state
                    // the other three are in.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(TAG, response.toString());
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // A new adapter is set for every response; a running ticker keeps
                                // going, and its index wraps if the new list is shorter.
                                lScroll = gson.fromJson(response.optString("wordsInfoList"), new TypeToken<List<MainScroll>>() {
                                }.getType());
                                mScrollAdapter = new HPagerAdapter(getActivity(), lScroll);
                                vpMain.setAdapter(mScrollAdapter);
                                vpMain.setCurrentItem(0);
                                vpMain.setPageTransformer(true, new MJNPageTransformer());
                                vpMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                // Starts the ticker only if no thread was made yet, for example
                                // when no preloaded ticker list was passed in.
                                if (thread == null) {
                                    thread = new Thread(mRunnable);
                                    thread.start();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*活跃度*/
    private void openApp(String uId) {
        String type = "3";
        // Signs type, then user id, then salt, in that order; for user id "42" the string hashed
        // is "342" followed by the salt.
        String sign = MD5.stringToMD5(type + uId + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
                .post()
                .url("https://card.example/api/GetIntegral.aspx?")
                .addParams("type", type)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", "GetDayIntegral")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                             @Override
                             public void onError(Call call, Exception e) {

                             }

                             @Override
                             public void onResponse(JSONObject response) {
                                 // The response is only logged; nothing on screen depends on this
                                 // call.
                                 LogUtil.d(TAG, response.toString());
                             }
                         }
                );
    }

    private void getBankData() {
        String action = "GetBankListNew";
        String url = "https://card.example/api/GetCard.aspx?";
        String maxId = "0", type = "1", pageCount = "8";
        int page = 1;
        // Concatenation order is maxId, page, pageCount, type, then salt; with the values above
        // that is "0", "1", "8", "1", giving "0181" before the salt.
        String sign = MD5.stringToMD5(maxId + page + pageCount + type + "SIGN_SALT_PLACEHOLDER");
        // The LinkedHashMap keeps the parameters in insertion order, matching the order used to
        // build the sign.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("type", type);
        params.put("sign", sign);
        params.put("action", action);
        OkHttpUtils.post().url(url).tag(this).params(params).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(TAG, response.toString());
                        try {
                            // On success the list is swapped into the existing adapter or a new
                            // adapter is created; on failure the server's msg is shown as a toast.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                mainBanks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                                }.getType());
                                // Reuses the adapter after a refresh so the grid keeps its click
                                // listener and only redraws its items.
                                if (mBankAdapter != null) {
                                    mBankAdapter.setmDatas(mainBanks);
                                    mBankAdapter.notifyDataSetChanged();
                                } else {
                                    mBankAdapter = new MainBankAdapter(getActivity(), R.layout.simple_main_bank_list, mainBanks);
                                    gvBank.setAdapter(mBankAdapter);
                                    mBankAdapter.setOnItemClickListener(bankOnItemClick);
                                }
                            } else {
                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getHotData() {
        // Requests the first page of 5 hot cards with no bank, kind or type filter; maxId "0" and
        // page 1 start from the top.
        String action = "CardList", kind = "", orderType = "0", cType = "", maxId = "0";
        int page = 1;
        String url = "https://card.example/api/GetCard.aspx?";
        String pageCount = "5", bankId = "0";
        //Sign算法  bankID+cScore+cType+kind+maxId+page+pageCount+签名盐
        String sign = MD5.stringToMD5(bankId + orderType + cType + kind + maxId + page + pageCount + "SIGN_SALT_PLACEHOLDER");
        // The parameters are inserted in the sign's order; the LinkedHashMap keeps that order when
        // the request is built.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId + "");
        params.put("cScore", "0");
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", action);
        OkHttpUtils.post().url(url).tag(this).params(params).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(TAG, response.toString());
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                list = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                                }.getType());
                                // Same 3-item rule as in init: the featured slots are updated only
                                // when at least three cards came back, and otherwise keep their
                                // previous content.
                                if (list.size() > 2) {
                                    tvBankClassify.setText(list.get(0).getName());
                                    tvBankClassifyC.setText(list.get(0).getMark());
                                    tvSchedule.setText(list.get(1).getName());
                                    tvScheduleC.setText(list.get(1).getMark());
                                    tvCard.setText(list.get(2).getName());
                                    tvCardC.setText(list.get(2).getMark());
                                    Glide.with(getActivity()).load(list.get(0).getPic()).into(ivBankClassify);
                                    Glide.with(getActivity()).load(list.get(1).getPic()).into(ivSchedule);
                                    Glide.with(getActivity()).load(list.get(2).getPic()).into(ivCard);
                                }
                                // The first load creates the list adapter and attaches
                                // mainOnItemClick; later refreshes swap data into the same
                                // adapter.
                                if (mAdapter == null) {
                                    mAdapter = new MainAdapter(getActivity(), R.layout.simple_main_list, list);
                                    lvList.setAdapter(mAdapter);
                                    mAdapter.setOnItemClickListener(mainOnItemClick);
                                } else {
                                    mAdapter.setmDatas(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}

/*
 * Shows a paged list of credit cards that can be filtered by bank, card theme and card
 * organization. Each filter is a tab that opens a drop-down popup list and rotates its arrow icon.
 * init reads the starting bank and theme from the Intent. It then builds the option lists and
 * fires getBankData, which replaces the bank option list asynchronously. It also fires getData,
 * which posts a signed card-list request. Popup picks, pull-to-refresh and load-more all change
 * the shared page, maxId and selection index fields, then call getData again. Page 1 results
 * replace the adapter, and later pages are appended to it.
 */
package com.vellatra.credit.ui.main;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.BankClassifyAdapter;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.DividerItemDecoration;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.EmptyWrapper;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 银行分类列表界面
* */
public class BankClassifyActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivBack;   // 返回按钮
    private RecyclerView rvBank;    // 银行列表
    private SpringView springView;  //  刷新组件
    private TextView tvTitle;   // 标题
    private LinearLayout lyBank, lyTheme, lyOrganization; // 3个按钮的父布局
    private TextView tvBank, tvTheme, tvOrganization;    // 3个文本内容
    private ImageView ivBank, ivTheme, ivOrganization;   // 3个图片内容
    private ImageView imageViews[]; // 3个图片合集
    // 数据列表
    private List<BankClassify> list;
    private ArrayList<String> organizationData;
    private ArrayList<String> themeData;
    private ArrayList<String> bankData;
    /**
     * Server bank list in the same order as bankData minus its leading "all" entry, so bankData
     * position p maps to banks.get(p - 1); null until getBankData succeeds.
     */
    private ArrayList<Bank> banks;  // 银行实体类
    private LoadDialog dialog;  //  加载弹窗
    //  适配器
    private BankClassifyAdapter mAdapter;
    private EmptyWrapper mEmptyWrapper;

    /**
     * Rebuilt on every theme pick and handed to the analytics event.
     */
    private Map<String, String> map;
    //下标参数
    private int lastIndex = 0;
    /**
     * Which tab's popup is open (0 bank, 1 theme, 2 organization); the popup click handler
     * switches on it to decide which selection to update.
     */
    private int index = 0;
    /**
     * Either a popup position in bankData or, while isBankFromIntent is true, the bank id taken
     * straight from the Intent.
     */
    private int bankIndex = 0;
    private int themeIndex = 0;
    private int organizationIndex = 0;
    /**
     * Value actually sent as the bankId parameter, recomputed from bankIndex on every getData
     * call.
     */
    private int bankId = 0;

    private int page = 1;       // 页码
    /**
     * Returned by the server with each successful page and sent back with the next one; reset to
     * "0" whenever page goes back to 1.
     */
    private String maxId = "0"; // 最大id

    /**
     * Passed to the adapter through initEmptyView; starts from the Intent and becomes false after
     * any popup pick.
     */
    private boolean isAll;
    /**
     * Tells getData whether bankIndex already holds a bank id rather than a list position.
     */
    private boolean isBankFromIntent = false;
    /**
     * Compared against popup items to highlight the selected bank, because bankIndex may be an id
     * rather than a position.
     */
    private String name = "全部银行";   // 当前选中的银行名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_classify);

        init();
    }

    /**
     * Binds views, applies the Intent's starting filters, sets up the list and refresh handling,
     * fires the first load, and only then registers the tab click listeners.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvBank = (RecyclerView) findViewById(R.id.rvBank);

        lyBank = (LinearLayout) findViewById(R.id.lyBankClassify_bank);
        lyTheme = (LinearLayout) findViewById(R.id.lyBankClassify_theme);
        lyOrganization = (LinearLayout) findViewById(R.id.lyBankClassify_organization);

        tvBank = (TextView) findViewById(R.id.tvBankClassify_bank);
        tvTheme = (TextView) findViewById(R.id.tvBankClassify_theme);
        tvOrganization = (TextView) findViewById(R.id.tvBankClassify_organization);

        ivBank = (ImageView) findViewById(R.id.ivBankClassify_bank);
        ivTheme = (ImageView) findViewById(R.id.ivBankClassify_theme);
        ivOrganization = (ImageView) findViewById(R.id.ivBankClassify_organization);

        springView = (SpringView) findViewById(R.id.spBankClassify);
        
        // setImageTintList exists only from API 21, so the grey tint is applied only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 图片染色
            defaultImage();
        }

        // 设置标题
        tvTitle.setText("马上办卡");

        // Both "theme" and "bank" extras must be present as numeric strings, or parseInt throws
        // and the screen fails to start; "theme" must also be a valid position in themeData.
        themeIndex = Integer.parseInt(getIntent().getStringExtra("theme"));
        bankIndex = Integer.parseInt(getIntent().getStringExtra("bank"));
        isAll = getIntent().getBooleanExtra("isAll", true);
        // A nonzero bank from the Intent is treated as a bank id and its display name comes from
        // the "name" extra; the tab text and title both show it.
        if (bankIndex != 0) {
            isBankFromIntent = true;
            name = getIntent().getStringExtra("name");

            tvBank.setTextColor(Color.parseColor("#00aaef"));

            tvBank.setText(name);
            tvTitle.setText(name);
        }
        rvBank.setLayoutManager(new LinearLayoutManager(this));
        rvBank.addItemDecoration(new DividerItemDecoration(this));
        // Must run before getData, which reads organizationData and themeData to build the
        // request.
        initDatas();

        getData();

        ivBack.setOnClickListener(this);
        lyBank.setOnClickListener(this);
        lyTheme.setOnClickListener(this);
        lyOrganization.setOnClickListener(this);
    }

    /**
     * Creates a fresh adapter over the current list and wraps it so that an empty list shows the
     * empty_view layout instead of blank space.
     */
    private void initEmptyView() {
        mAdapter = new BankClassifyAdapter(BankClassifyActivity.this, R.layout.simple_bank_classify_list, list);
        mAdapter.setAll(isAll);
        mEmptyWrapper = new EmptyWrapper(mAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, rvBank, false));
    }

    private void initDatas() {
        springView.setType(SpringView.Type.FOLLOW);
        // 设置监听
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the first page; maxId "0" asks the server for the
                // newest data.
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadmore() {
                // On failure the response handlers step page back, so a later load-more requests
                // the same page again.
                page++;
                getData();
            }
        });
        // 设置头部，尾部
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        imageViews = new ImageView[]{ivBank, ivTheme, ivOrganization};

        // 初始化数据列表
        list = new ArrayList<>();
        /**
         * 组织分类 2
         */
        organizationData = new ArrayList<>();
        organizationData.add("全部组织");
        organizationData.add("银联");
        organizationData.add("VISA");
        organizationData.add("万事达");
        organizationData.add("JCB");
        organizationData.add("运通");
        organizationData.add("大来");
        /**
         * 主题分类 1
         */
        themeData = new ArrayList<>();
        themeData.add("全部卡");
        themeData.add("车主卡");
        themeData.add("境外卡");
        themeData.add("取现卡");
        themeData.add("娱乐卡");
        themeData.add("商旅卡");
        themeData.add("航空卡");
        themeData.add("超市卡");
        themeData.add("购物卡");
        /**
         * 银行分类 0
         */
        bankData = new ArrayList<>();
        // Placeholder options shown only until getBankData replaces bankData with the server list.
        bankData.add("全部银行");
        bankData.add("招商银行");
        bankData.add("建设银行");
        bankData.add("中国银行");
        bankData.add("工商银行");
        bankData.add("农业银行");

        // Asynchronous: if the bank tab is opened before the response arrives, the popup shows
        // this placeholder list and banks is still null.
        getBankData();

        // Highlights the theme tab when the Intent preselects a theme; this needs themeData filled
        // first.
        if (themeIndex != 0) {
            tvTheme.setTextColor(Color.parseColor("#00aaef"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#00aaef")));
            }
            tvTheme.setText(themeData.get(themeIndex));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three tab layouts and the back button register this listener.
        switch (view.getId()) {
            case R.id.lyBankClassify_bank:
                bankOnclick(view);
                break;
            case R.id.lyBankClassify_theme:
                themeOnclick(view);
                break;
            case R.id.lyBankClassify_organization:
                organizationOnclick(view);
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }


    /**
     * 组织机构分类点击事件
     */
    private void organizationOnclick(View view) {

        // 文本颜色设置
        defaultText();
        tvOrganization.setTextColor(Color.parseColor("#00aaef"));

        // 图片染色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#00aaef")));
        }

        // 图标动画
        toUp(2, ivOrganization);

        // 显示popupWindow
        index = 2;
        // isBank is false, so the popup highlights by position using organizationIndex.
        showPopupWindow(organizationData, view, organizationIndex, false, name);
    }

    /**
     * 卡片主题分类点击事件
     */
    private void themeOnclick(View view) {
        // 文本颜色设置
        defaultText();
        tvTheme.setTextColor(Color.parseColor("#00aaef"));

        // 图片染色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#00aaef")));
        }

        // 图标动画
        toUp(1, ivTheme);

        // 设置popupWindow
        index = 1;
        showPopupWindow(themeData, view, themeIndex, false, name);
    }

    /**
     * 银行分类点击事件
     */
    private void bankOnclick(View view) {
        // 文本颜色设置
        defaultText();
        tvBank.setTextColor(Color.parseColor("#00aaef"));
        //图片染色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#00aaef")));
        }

        // 图标动画
        toUp(0, ivBank);

        // 设置popupWindow;
        index = 0;
        // isBank is true, so the popup highlights by matching name, which also works when
        // bankIndex holds an Intent bank id.
        showPopupWindow(bankData, view, bankIndex, true, name);
    }
    //恢复图片默认颜色（蓝->灰）
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage() {
        // Called before tinting the chosen tab, so exactly one icon ends up blue.
        ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }
    //恢复文本默认颜色（蓝->灰）
    private void defaultText() {
        tvBank.setTextColor(Color.parseColor("#333333"));
        tvTheme.setTextColor(Color.parseColor("#333333"));
        tvOrganization.setTextColor(Color.parseColor("#333333"));
    }
    //图标旋转动画
    private void toUp(int index, ImageView imageView){
        // 图标逆反
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 180);
        animator.setDuration(500);
        animator.start();
        // 记录下标
        lastIndex = index;
    }
    //图标旋转动画
    private void toDown(){
        // 图标逆反
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180, 360);
        // Rotating from 180 to 360 returns the arrow to its original look, because the property
        // animates from the given start values each time.
        animator.setDuration(500);
        animator.start();
    }

    /**
     * 分类popupWindow界面
     */
    private void showPopupWindow(ArrayList<String> data, View v, int selectedIndex, boolean isBank, String name){
        final PopupWindow popupWindow = new PopupWindow();

        // 设置布局
        View view = LayoutInflater.from(this).inflate(R.layout.view_bank_classify, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, which in turn
        // runs the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 初始化popupWindow中的列表
        RecyclerView rvList= (RecyclerView) view.findViewById(R.id.rvSimple);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));
        // selectedIndex and name are captured when the popup is built, so the highlight reflects
        // the selection at the moment it opened.
        PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.simple_popup_text_list, data, selectedIndex, isBank, name);
        rvList.setAdapter(popupAdapter);

        // 设置点击事件
        popupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String item, int position) {
                // Uses the activity's index field, set just before showPopupWindow, to know which
                // filter this popup edits.
                switch (index){
                    case 0:
                        // A manual pick turns bankIndex into a popup position, so getData must map
                        // it through banks instead of using it as an id.
                        isBankFromIntent = false;
                        bankIndex = position;
                        tvBank.setText(item);
                        tvTitle.setText(item);
                        BankClassifyActivity.this.name = item;
                        break;
                    case 1:
                        themeIndex = position;
                        tvTheme.setText(item);

                        // Records the chosen theme as an analytics event under "Main".
                        map = new HashMap<String, String>();
                        map.put("type", "主题推荐(List)");
                        map.put("value","主题推荐(List) : " + item);

                        MobclickAgent.onEvent(BankClassifyActivity.this, "Main", map);
                        break;
                    case 2:
                        organizationIndex = position;
                        tvOrganization.setText(item);
                        break;


                }

                // Any pick leaves the all-cards mode, and the value reaches the adapter when page
                // 1 rebuilds it.
                isAll = false;

                // 重新加载
                page = 1;
                // Filters changed, so paging restarts from page 1 with maxId reset before
                // reloading.
                maxId = "0";
                getData();

                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String item, int position) {
                return false;
            }
        });

        // 设置背景
        Drawable dw;
        // getDrawable(int) on Context exists from API 21; older versions use the Resources
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dw = getDrawable(R.drawable.shape_popupwindow);
        }else {
            dw = getResources().getDrawable(R.drawable.shape_popupwindow);
        }
        popupWindow.setBackgroundDrawable(dw);

        // 设置监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow of whichever tab last called toUp.
                toDown();
            }
        });

        // 显示
        popupWindow.showAsDropDown(v);
    }

    // popupWindow内部处理类
    private class PopupAdapter extends CommonAdapter<String> {

        /**
         * Highlighted position for the theme and organization lists; ignored for the bank list.
         */
        private int  index;
        private boolean isBank;
        private String name;

        public PopupAdapter(Context context, int layoutId, List<String> list) {
            super(context, layoutId, list);
        }

        /**
         * The three-argument constructor leaves index 0, isBank false and name null, so position 0
         * would be highlighted.
         */
        public PopupAdapter(Context context, int layoutId, List<String> list, int index, boolean isBank, String name) {
            super(context, layoutId, list);
            this.index = index;
            this.isBank = isBank;
            this.name = name;
        }

        @Override
        protected void convert(ViewHolder holder, String s, int position) {
            holder.setText(R.id.tvSimple, s);
            // Bank entries are matched by text: for example, with name "招商银行" only that row turns
            // blue, whatever bankIndex holds.
            if (isBank) {
                if (s.equals(name)) {
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#00aaef"));
                }else{
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#333333"));
                }

            }else {
                if (position == index) {
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#00aaef"));

                } else {
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#333333"));
                }
            }
        }

    }

    // 获取数据
    private void getData(){
        // Position 0 means "all" and is sent as an empty string; any other position sends the
        // option's text itself.
        String cType = "";  // 组织分类
        if (organizationIndex == 0) {
            cType = "";
        }else {
            cType = organizationData.get(organizationIndex);
        }
        String kind; // 主题分类 传中文
        if (themeIndex == 0) {
            kind = "";
        }else {
            kind = themeData.get(themeIndex);
        }
        // Example: the popup picks position 2 in bankData, so bankId is banks.get(1).getId()
        // parsed as int. From the Intent, bankIndex is sent unchanged. If banks is still null, it
        // falls back to 0, which means all banks.
        if (bankIndex != 0) {
            if (!isBankFromIntent) {
                if (banks != null) {
                    bankId = Integer.parseInt(banks.get(bankIndex - 1).getId());
                }else{
                    bankId = 0;
                }
            }else {
                bankId = bankIndex;
            }
        } else {
            bankId = 0;
        }
        // Fixed at "0" for every request.
        String cScore = "0";

        LogUtil.e(cType + "---" + kind);

        // Example with no filters on page 1: bankId 0 + "0" + "" + "" + "0" + 1 gives "0001"
        // followed by the fixed suffix, then MD5. The field order here must match what the server
        // hashes.
        String sign = MD5.stringToMD5(bankId + cScore + cType + kind + maxId + page + "10yqjr!@#");

        // Insertion order is kept so the parameters are posted in the same order the signature was
        // built.
        Map<String, String> params = new LinkedHashMap<>();    // 保持顺序
        params.put("bankId", bankId + "");
        params.put("cScore", cScore);
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", maxId);
        params.put("page", page + "");
        // The page size of 10 is sent but is not part of the signature.
        params.put("pageCount", "10");
        params.put("sign", sign);
        params.put("action", "CardList");
        LogUtil.d(params.toString());
        OkHttpUtils
                .post()
                .url("https://card.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        // Runs after success or failure, so the refresh header or load-more footer
                        // always stops spinning.
                        super.onAfter();
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // 网络错误
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                        // Undoes the increment from onLoadmore so the failed page is retried next
                        // time; page 1 stays at 1.
                        if (page > 1)
                            page--;
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());

                        try {
                            // ret "1" means success; a missing "ret" key throws JSONException,
                            // which is only printed.
                            if (response.getString("ret").equals("1")) {
                                // Saved before parsing so the next load-more sends the server's
                                // latest maxId.
                                maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                list = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>(){}.getType());

                                // Page 1 replaces the whole adapter, which also picks up the
                                // current isAll; later pages append to the existing adapter's
                                // data.
                                if (page == 1) {

                                    initEmptyView();
                                    rvBank.setAdapter(mEmptyWrapper);
                                } else {
                                    // Relies on a page 1 success having created mAdapter first;
                                    // the wrapper is notified so the empty view is checked again.
                                    mAdapter.getDatas().addAll(list);
                                    mEmptyWrapper.notifyDataSetChanged();
                                }
                            } else {
                                // On failure, page 1 clears the list so the empty view appears,
                                // reusing the adapter if one exists. Later pages just step page
                                // back.
                                if (page == 1) {
                                    list = new ArrayList<>();
                                    if (mAdapter == null) {
                                        initEmptyView();
                                        rvBank.setAdapter(mEmptyWrapper);
                                    } else {
                                        mAdapter.setmDatas(list);
                                        mEmptyWrapper.notifyDataSetChanged();
                                    }
                                } else page--;
                                // Shows the server's "msg" text for any failed page.
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads up to 300 banks in one request to fill the bank popup; it shows a loading dialog for
     * its duration.
     */
    private void getBankData() {
        // These locals shadow the paging fields on purpose, so this request never changes the card
        // list paging state.
        String maxId = "0";
        int page = 1;
        String pageCount = "300";

        // Built as "0" + 1 + "300", giving "01300", plus this request's own suffix, then MD5.
        String sign = MD5.stringToMD5(maxId + page + pageCount + "yqjr!@#");

        Map<String, String> params = new LinkedHashMap<>();    // 保持顺序
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetBankListPro");

        OkHttpUtils
                .post()
                .url("https://card.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is created once and reused for later shows.
                        if (dialog == null) {
                            dialog = new LoadDialog();
                        }
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On success, bankData is rebuilt with "全部银行" at position 0, followed
                            // by bank names in server order. This keeps popup position p aligned
                            // with banks.get(p - 1).
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>(){}.getType());

                                bankData = new ArrayList<>();
                                bankData.add("全部银行");
                                for (Bank bank : banks) {
                                    bankData.add(bank.getBankName());
                                }
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking for this screen; the matching end call is in onPause.
        MobclickAgent.onPageStart("马上办卡");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("马上办卡");
        MobclickAgent.onPause(this);
    }

}

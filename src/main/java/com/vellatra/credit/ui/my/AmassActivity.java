/*
 * Shows a points shop: a two-column grid of shop items under a header that shows the user's point
 * balance, with pull-to-refresh and load-more paging. init wires the views, reads the locally
 * stored user and requests the first page through getShopInfo. That response either replaces or
 * extends the adapter's list, depending on page. onResume re-checks the login state and, when
 * logged in, calls getData to fetch fresh user info and push the balance into both the header and
 * the adapter. Header taps open a points explanation dialog, a task screen or an exchange-record
 * screen, the last two only after login.
 */
package com.vellatra.credit.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.AmassAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Amass;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.HeaderAndFooterWrapper;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城页面
 */
public class AmassActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private AmassAdapter mAdapter;
    private SpringView springView;
    private ArrayList<Amass> amasses;
    private LinearLayout lyGet;
    private LinearLayout lyDetail;
    private LinearLayout lyW;
    /**
     * Cached login state: set in init from UserInfo.hasData and switched to true in onResume once
     * stored data appears; nothing here sets it back to false.
     */
    private boolean isLogin;
    private User user;
    private TextView tvIntegral;
    private Intent intent;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Paging cursor taken from each successful shop response and sent back with the next request;
     * reset to "0" on refresh.
     */
    private String maxId = "0";
    /**
     * One-based page number of the shop list; page 1 replaces the list and higher pages append to
     * it.
     */
    private int page = 1;
    private UserInfo userInfo;
    /**
     * Point balance handed to AmassAdapter at construction; stays 0 when not logged in or when the
     * stored value is empty.
     */
    private int integral = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amass);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlAmass);
        springView = (SpringView) findViewById(R.id.svAmass);
        userInfo = new UserInfo(this);
        isLogin = userInfo.hasData();
        user = userInfo.getUser();
        // The stored integral string is parsed only when non-empty, because Integer.parseInt
        // throws on an empty string.
        if (isLogin && !user.getIntegral().isEmpty()) {
            integral = Integer.parseInt(user.getIntegral());
        }
        tvTitle.setText(R.string.My);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page with a zero cursor, so the response
                // replaces the list instead of appending to it.
                page = 1;
                maxId = "0";
                getShopInfo();
            }

            @Override
            public void onLoadmore() {
                // Load-more advances the page before the request; onError in getShopInfo rolls it
                // back if the request fails.
                page = page + 1;
                getShopInfo();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        rlList.setLayoutManager(new GridLayoutManager(this, 2));
        amasses = new ArrayList<>();
        mAdapter = new AmassAdapter(this, R.layout.simple_amass_list, amasses, integral);

        // The adapter is wrapped so the points header sits above the grid; the wrapper, not
        // mAdapter, is what the RecyclerView displays and what the response handler notifies.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_amass_header, rlList, false);
        lyGet = (LinearLayout) v.findViewById(R.id.lyAmass_get);
        lyDetail = (LinearLayout) v.findViewById(R.id.lyAmass_detail);
        lyW = (LinearLayout) v.findViewById(R.id.lyAmass_W);
        tvIntegral = (TextView) v.findViewById(R.id.tvAmass_integral);
        mHeaderAndFooterWrapper.addHeaderView(v);
        rlList.setAdapter(mHeaderAndFooterWrapper);
        if (isLogin) {
            String userIntegral = user.getIntegral();
            // When the stored balance is empty, the header keeps the text from its layout.
            if (!userIntegral.isEmpty()) {
                tvIntegral.setText(userIntegral);
            }
        }
        // The first page is requested at creation whatever the login state, since the shop request
        // carries no user data.
        getShopInfo();
        ivBack.setOnClickListener(this);
        lyW.setOnClickListener(this);
        lyGet.setOnClickListener(this);
        lyDetail.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLogin && userInfo.hasData()) { // 从登录页登录后返回
            isLogin = true;
            user = userInfo.getUser();
        }
        // This runs on every resume, including the first one after onCreate, so the balance is
        // fetched again whenever the user comes back to this screen.
        if (isLogin) {
            getData();
        }
        MobclickAgent.onPageStart("积分商城");
        MobclickAgent.onResume(this);
    }

    private void showDetail() {
        // The dialog is 80% of the screen width, truncated to int: a 1080-pixel-wide screen gives
        // 864.
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        View v = LayoutInflater.from(this).inflate(R.layout.view_amass_detail, null, false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置出现位置
        dialogWindow.setGravity(Gravity.CENTER);
        //设置显示宽高
        lp.width = (int) (mScreenWidth * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //点击外面是否消失
        dialog.setCanceledOnTouchOutside(true);
        // The OK button only dismisses the dialog; a touch outside it closes it as well.
        Button button = (Button) v.findViewById(R.id.btnView_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.lyAmass_W:
                showDetail();
                break;
            case R.id.lyAmass_detail:
                // Both the points detail and the exchange records need a logged-in user; otherwise
                // the login screen opens, and onResume picks up the new login on return.
                if (isLogin) {
                    intent = new Intent(this, TaskActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyAmass_get:
                if (isLogin) {
                    intent = new Intent(this, ExchangeRecordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void getShopInfo() {
        // request signature: MD5 of the parameters followed by the shared salt
        String sign = MD5.stringToMD5(maxId + page + "10" + "YOUR_SIGN_SALT");
        // LinkedHashMap keeps the parameters in insertion order. The signature covers maxId, page
        // and the page size "10": maxId "0" with page 1 signs "0110" followed by the salt.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("sign", sign);
        params.put("pageCount", "10");
        params.put("page", page + "");
        params.put("action", "GetShopList");
        OkHttpUtils.post().url("https://card.example/api/GetIntegral.aspx?").params(params).tag(this).build().execute(new JSONCallBack() {

            @Override
            public void onAfter() {
                super.onAfter();
                // The refresh or load-more indicator is stopped once here in onAfter rather than
                // separately in onError and onResponse.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                if (page > 1) page--; // 加载更多失败, 下次仍加载这一页
            }

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.e(response.toString());
                try {
                    if (response.getString("ret").equals("1")) {
                        // The new cursor is stored so that the next load-more sends it.
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        amasses = gson.fromJson(response.optString("shopInfoList"), new TypeToken<List<Amass>>() {
                        }.getType());
                        // Page 1 replaces the adapter's data with the parsed list, and later pages
                        // add to the adapter's existing list. The wrapper is notified in both
                        // cases because it is the adapter attached to the RecyclerView.
                        if (page == 1) {
                            mAdapter.setmDatas(amasses);
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                        } else {
                            mAdapter.getDatas().addAll(amasses);
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                        }
                    } else {
                        // When ret is not "1", the server's msg is shown and the list is left as
                        // it was.
                        ToastUtil.showInfo(AmassActivity.this.getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void getData() {
        // Reads the stored user again if an earlier parse in this method's callback left user
        // null.
        if (user == null) {
            user = userInfo.getUser();
        }
        String mobile = user.getMobile();
        // The signature is MD5 of the mobile number followed by the salt; the response carries the
        // user record under "userInfo".
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sign", sign);
        params.put("action", "UserInfo");
        OkHttpUtils.post().url("https://card.example/api/GetInfo.aspx?").params(params).tag(this).build().execute(new JSONCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(AmassActivity.this, "网络出错");
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        LogUtil.d("Login", response.toString());
                        user = getObjFromJson(response.optString("userInfo"), User.class);
                        if (user == null) return; // 用户信息解析失败, 下次从本地重新读取
                        // The header text and the adapter's balance are updated from the server
                        // copy. The adapter gets a new value only when the integral string is
                        // non-empty, since parseInt rejects an empty string.
                        if (tvIntegral != null)
                            tvIntegral.setText(user.getIntegral());
                        if (!user.getIntegral().isEmpty())
                            mAdapter.setIntegral(Integer.parseInt(user.getIntegral()));
                    } else {
                        ToastUtil.showInfo(AmassActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses Json into objClass with Gson and returns null instead of throwing when parsing fails,
     * which is what the null check in getData relies on.
     */
    public <T> T getObjFromJson(String Json, Class<T> objClass) {
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(Json, objClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests from both loaders, which share this activity as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session started in onResume; the page name must match the
        // one passed to onPageStart.
        MobclickAgent.onPageEnd("积分商城");
        MobclickAgent.onPause(this);
    }
}

/*
 * Lists the current user's exchange records in a RecyclerView, ten per page, with pull-to-refresh
 * and load-more from a SpringView. Opening the screen and both gestures call getIntegralRecord,
 * which builds a signed POST from the shared page and maxId fields. A successful reply stores the
 * server's maxId for the next request, then either installs a new adapter for page 1 or appends to
 * the existing one. On a network error the page counter is stepped back so that the same page is
 * requested next time.
 */
package com.vellatra.credit.ui.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.ExchangeAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.IntegralInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.DividerItemDecoration;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换历史
 */
public class ExchangeRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ArrayList<IntegralInfo> list;
    private ExchangeAdapter mAdapter;
    private RecyclerView rvList;
    private LoadDialog dialog;
    private SpringView springView;
    /**
     * Page number of the next request; it starts at 1, goes up on load-more and is reset by
     * refresh.
     */
    private int page = 1;
    /**
     * Server cursor sent with each request and replaced by the maxId in each successful reply; "0"
     * starts a fresh listing.
     */
    private String maxId = "0";
    private UserInfo userInfo;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rvExchange);
        springView = (SpringView) findViewById(R.id.svExchange);
        userInfo = new UserInfo(this);
        // The stored user is read once here, and its id goes into every request.
        user = userInfo.getUser();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                maxId = "0";
                getIntegralRecord();
            }

            @Override
            public void onLoadmore() {
                // Example: if the first load failed, mAdapter is still null, so page stays 1 and
                // pulling up retries page 1; once page 1 has loaded, a pull-up moves page from 1
                // to 2.
                if (mAdapter != null) page += 1; // 首页未加载成功时重新加载首页
                getIntegralRecord();
            }
        });
        // The first request starts before the header and footer are attached; each request's
        // onAfter ends whatever refresh or load gesture is running.
        getIntegralRecord();
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        tvTitle.setText("兑换记录");
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getIntegralRecord() {
        String type = "1";
        String pageCount = "10";
        String uId = user.getId();
        // The sign is the MD5 of maxId, page, pageCount, type and uId joined in that order,
        // followed by a fixed suffix. For example, page 2 with maxId "0" hashes "0" + "2" + "10" +
        // "1" + uId + suffix. The hashed values must therefore match the parameters sent below.
        final String sign = MD5.stringToMD5(maxId + page + pageCount + type + uId + "SIGN_SALT_PLACEHOLDER");
        // LinkedHashMap keeps the parameters in insertion order when the request is built.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uId", uId);
        params.put("maxId", maxId);
        params.put("pageCount", pageCount);
        params.put("page", "" + page);
        params.put("type", type);
        params.put("sign", sign);
        params.put("action", "MyIntegralRecord");
        OkHttpUtils.post().tag(this).params(params).url("https://service.example/api/GetIntegral.aspx?").build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The loading dialog is created and shown only while the field is still null.
                if (dialog == null) {
                    dialog = new LoadDialog();
                    dialog.show(getSupportFragmentManager(), "Loading");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Ends the SpringView's refresh or load-more animation once the request is done.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                // For example, a failed load of page 3 sets page back to 2, so the next pull-up
                // asks for page 3 again.
                if (page > 1) page--; // 加载更多失败, 下次仍加载这一页
            }

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.e(response.toString());
                try {
                    // Only ret "1" counts as success; any other value shows the server's msg text
                    // and leaves the list unchanged.
                    if (response.getString("ret").equals("1")) {
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        // The records arrive under integralInfoList as a JSON array string, and
                        // Gson parses them into IntegralInfo objects.
                        list = gson.fromJson(response.optString("integralInfoList"), new TypeToken<List<IntegralInfo>>() {
                        }.getType());
                        // Page 1, from either the first open or a refresh, replaces the whole
                        // adapter; later pages are appended to the adapter's list, which is then
                        // redrawn.
                        if (page == 1) {
                            mAdapter = new ExchangeAdapter(ExchangeRecordActivity.this, R.layout.simple_exchange_record_list, list);
                            rvList.setAdapter(mAdapter);
                        } else {
                            mAdapter.getDatas().addAll(list);
                            mAdapter.notifyDataSetChanged();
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
        MobclickAgent.onPageStart("兑换记录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("兑换记录");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a paged list of discount activities and opens a tapped item's URL in WebActivity. The
 * adapter is created once, on an empty list, in init. Each fetch by getActivityData then updates
 * that adapter in place: page 1 replaces its data, and later pages are appended. A fetch runs on
 * open, on refresh and on load-more. The page and maxId fields are shared between the gesture
 * listener and the response callback, and an error steps page back so a failed load-more is
 * retried.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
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
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.FavorableAdapter;
import com.vellatra.credit.model.MyFavorable;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券活动列表
 */
public class FavorableActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private FavorableAdapter mAdapter;
    private List<MyFavorable> list;
    private SpringView springView;
    /**
     * Page of the next request; refresh sets it to 1, and load-more adds 1 before fetching.
     */
    private int page = 1;
    /**
     * Server cursor sent with each request and overwritten from each successful reply; "0" starts
     * the listing over.
     */
    private String maxId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlFavorable);
        springView = (SpringView) findViewById(R.id.svMyFavorable);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                maxId = "0";
                getActivityData();
            }

            @Override
            public void onLoadmore() {
                // The page advances before the request is sent; if the request fails, onError
                // steps it back.
                page += 1;
                getActivityData();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        rlList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on an empty list so the RecyclerView has one before any data
        // arrives; replies then change its data instead of replacing the adapter.
        list = new ArrayList<>();
        mAdapter = new FavorableAdapter(this, R.layout.simple_favorable_list, list);
        rlList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<MyFavorable>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, MyFavorable favorable, int position) {
                // The tapped item's URL goes to WebActivity under the key "url", and an analytics
                // event "My" records the item's title before the page opens.
                Intent intent = new Intent(FavorableActivity.this, WebActivity.class);
                intent.putExtra("url", favorable.getUrlStr());
                Map<String, String> map = new HashMap<>();
                map.put("type", "优惠活动列表");
                map.put("value", "优惠活动列表 : " + favorable.getTitle());
                MobclickAgent.onEvent(FavorableActivity.this,"My",map);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MyFavorable favorable, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        tvTitle.setText(R.string.ActivityFavorable);
        ivBack.setOnClickListener(this);
        // Called after the adapter and listeners are set, so the first reply already has an
        // adapter to fill.
        getActivityData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人中心优惠券");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心优惠券");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getActivityData() {
        // The sign is the MD5 of maxId, page and the page size "10" joined as text, followed by a
        // fixed suffix. For example, maxId "0" on page 1 hashes "0" + "1" + "10" + suffix, so this
        // page size must stay equal to the pageCount sent below.
        final String sign = MD5.stringToMD5(maxId + page + "10" + "SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxId", maxId);
        params.put("page", "" + page);
        params.put("pageCount", "10");
        params.put("action", "GetDiscover");
        OkHttpUtils.post().url("https://service.example/api/GetNews.aspx?")
                .tag(this)
                .params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the refresh or load-more animation once the request is done.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                if (page > 1) page--; // 加载更多失败, 下次仍加载这一页
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // ret "1" marks success; otherwise the server's msg is shown and the current
                    // list is kept.
                    if (response.getString("ret").equals("1")) {
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        // discoverInfoList holds the items as a JSON array string, and Gson parses
                        // them into MyFavorable objects.
                        list = gson.fromJson(response.optString("discoverInfoList"), new TypeToken<List<MyFavorable>>() {
                        }.getType());
                        if (page == 1) {
                            // Page 1 swaps the adapter's data for the new list, which drops items
                            // from earlier pages; later pages are appended to the current data.
                            mAdapter.setmDatas(list);
                            mAdapter.notifyDataSetChanged();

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
}

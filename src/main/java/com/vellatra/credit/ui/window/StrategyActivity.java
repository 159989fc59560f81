/*
 * Shows card tips in a list with pull-to-refresh and load-more, ten items per request, each item
 * opening a web page. init sets a SpringView listener: refresh resets page and maxId, load-more
 * advances page, and both call onData. onData sends a signed request tagged with the activity. Its
 * callback replaces the adapter on page 1 or appends on later pages, and steps page back when a
 * later page fails. page, maxId and mAdapter are shared by the listener and the callback, so each
 * request reads the state the previous reply left.
 */
package com.vellatra.credit.ui.window;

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
import com.vellatra.credit.adapter.StrategyAdapter;
import com.vellatra.credit.model.Strategy;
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
 * 提额攻略
 */
public class StrategyActivity extends AppCompatActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        init();
    }

    /**
     * The page and session calls here must stay paired with those in onPause so each visit is
     * counted with its duration.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("用卡贴士");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("用卡贴士");
        MobclickAgent.onPause(this);
    }

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private SpringView springView;
    private Intent intent;
    private StrategyAdapter mAdapter;
    private ArrayList<Strategy> list;
    /**
     * Starts at "0", is reset to "0" on refresh, and otherwise takes the maxId from each
     * successful reply.
     */
    private String maxId = "0";
    private int page = 1;
    private Map<String, String> params;

    private void init()
    {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rlStrategy);
        springView = (SpringView) findViewById(R.id.spStrategy);
        tvTitle.setText(R.string.Strategy);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh goes back to the first page with maxId "0", so the reply takes the
                // replace branch and drops old rows.
                page = 1;
                maxId = "0";
                onData();
            }

            @Override
            public void onLoadmore()
            {
                // For example, with page 2 loaded, load-more asks for page 3. If mAdapter is still
                // null it asks for page 1, which creates the adapter instead of appending to a
                // missing one.
                page = mAdapter == null ? 1 : page + 1;//首页还没加载成功时先加载首页
                onData();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Starts the first load with page 1 and maxId "0".
        onData();
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivHeader_Back:
                finish();
                break;
        }

    }

    private void onData()
    {
        // A LinkedHashMap keeps the parameters in insertion order when they are posted.
        params = new LinkedHashMap<String, String>();
        // The sign is the MD5 of maxId, page, page size and a fixed suffix joined as text. For
        // example, maxId "0" and page 1 give "0110" followed by the suffix, so the 10 must match
        // pageCount.
        String sign = MD5.stringToMD5(maxId + page + 10 + "SIGN_SALT_PLACEHOLDER");
        params.put("maxId", maxId);
        params.put("pageCount", "10");
        params.put("sign", sign);
        params.put("page", page + "");
        params.put("action", "GetNewsList");
        OkHttpUtils
            .post()
            .url("https://card.cardhub.example/api/GetNews.aspx?")
            .params(params)
            .tag(this)
            .build()
            .execute(new JSONCallBack()
            {
                @Override
                public void onAfter()
                {
                    super.onAfter();
                    // Runs after success or failure alike, so the header or footer animation
                    // always stops.
                    springView.onFinishFreshAndLoad();
                }


                @Override
                public void onError(Call call, Exception e)
                {
                    // For example, if load-more raised page from 2 to 3 and the request failed,
                    // page returns to 2 and the next load-more asks for 3 again. Page 1 is never
                    // lowered.
                    if (page > 1) page--;//加载失败，下次仍加载这一页
                    ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                }

                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // Only ret "1" is data; any other value steps page back like an error and
                        // shows the server's msg.
                        if (response.getString("ret").equals("1"))
                        {
                            //添加数据
                            maxId = response.getString("maxId");
                            Gson gson = new Gson();
                            list = gson.fromJson(response.optString("newsInfoList"), new TypeToken<List<Strategy>>()
                            {
                            }.getType());
                            // Page 1 builds a new adapter and listener each time, which throws
                            // away the rows from before a refresh.
                            if (page == 1)
                            {

                                mAdapter = new StrategyAdapter(StrategyActivity.this, R.layout.simple_strategy_list, list);
                                rvList.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Strategy>()
                                {
                                    @Override
                                    public void onItemClick(View view, RecyclerView.ViewHolder holder, Strategy strategy, int position)
                                    {
                                        intent = new Intent(StrategyActivity.this, WebActivity.class);
                                        // Each tip opens as a web page addressed by its id, and
                                        // its title is added to the analytics value.
                                        intent.putExtra("url", "http://card.cardhub.example/m/NewsInfo.aspx?id=" + strategy.getId());
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("type", "提额攻略");
                                        map.put("value", "提额攻略 : " + strategy.getTitle());
                                        MobclickAgent.onEvent(StrategyActivity.this, "Service", map);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Strategy strategy, int position)
                                    {
                                        // Returning false leaves the long press unconsumed.
                                        return false;
                                    }
                                });
                            } else
                            {
                                // Later pages extend the adapter's data list in place, so rows
                                // already shown keep their positions.
                                mAdapter.getDatas().addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else
                        {
                            // Rolls back the page just like onError, so a rejected load-more is
                            // retried with the same page number.
                            if (page > 1) page--;
                            ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the request tagged in onData, so its callback does not run against a finished
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}

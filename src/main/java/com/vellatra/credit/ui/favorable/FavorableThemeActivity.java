/*
 * Shows the paged activities of one theme or one bank, chosen by the isBank extra, and opens an
 * activity's detail page on tap. init reads either the theme object's id or the bankId extra, sets
 * up pull-to-refresh and loads page 1. getActivityData posts a signed request whose action depends
 * on isBank. Paging state is page plus the server's maxId cursor: refresh resets both, load-more
 * advances page, and failures step it back. Requests are tagged with this activity and cancelled
 * in onDestroy.
 */
package com.vellatra.credit.ui.favorable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.FActivityAdapter;
import com.vellatra.credit.model.FActivity;
import com.vellatra.credit.model.FTheme;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠主题列表的界面
 */
public class FavorableThemeActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView listView;
    private SpringView springView;

    private LoadDialog dialog;
    private FActivityAdapter mActivityAdapter;
    private HashMap<String, String> map;
    private Intent intent;

    private FTheme fTheme;
    private List<FActivity> fActivityList;

    /**
     * page and maxId form the paging cursor sent with every request.
     */
    private int page = 1;
    private String maxId = "0";
    /**
     * Theme or bank identifier, set once in init and used in every request and signature.
     */
    private String id;
    private boolean isBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable_theme);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        listView = (ListView) findViewById(R.id.lvFavorableTheme);
        springView = (SpringView) findViewById(R.id.spFTheme);

        // isBank defaults to true when the extra is absent. A caller must pass false together with
        // a "theme" extra, as FavorableFragment does; otherwise the bankId extra is read.
        isBank = getIntent().getBooleanExtra("isBank", true);
        if (!isBank){
            fTheme = (FTheme) getIntent().getSerializableExtra("theme");
            id = fTheme.getId();
        }else {
            id = getIntent().getStringExtra("bankId");
        }

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with cursor "0", which makes the response rebuild
                // the adapter.
                page = 1;
                maxId = "0";
                getActivityData();
            }

            @Override
            public void onLoadmore() {
                page = mActivityAdapter == null ? 1 : page + 1;//首页还没加载成功时先加载首页
                getActivityData();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        // The title is the same for theme and bank lists.
        tvTitle.setText("优惠主题");

        getActivityData();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //获取优惠活动数据
    private void getActivityData() {
        String action;
        // Bank lists and theme lists use different actions on the same endpoint.
        if (isBank){
            action = "GetBankActList";
        }else {
            action = "GetKindActList";
        }
        // The hash input joins id, maxId and page before the fixed suffix. For example, id "5",
        // maxId "0" and page 1 give "501" followed by the suffix.
        String sign = MD5.stringToMD5(id + maxId + page + "10SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxId", maxId);
        params.put("id", id);
        params.put("page", page + "");
        params.put("pageCount", "10");
        params.put("action", action);
        OkHttpUtils.post().url("https://api.example/api/GetAct.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Unlike FavorableFragment, the dialog is created and shown in onBefore rather
                // than before the request is built.
                if (dialog == null) {
                    dialog = new LoadDialog();
                }
                dialog.show(getSupportFragmentManager(), "Loading");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull gesture and hides the dialog once the request finishes.
                springView.onFinishFreshAndLoad();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Steps back from a load-more page so the next pull-up retries it.
                if (page > 1) page -= 1;
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only ret "1" is success. A missing ret or msg key throws JSONException,
                    // which is only logged.
                    if (response.getString("ret").equals("1")) {
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        fActivityList = gson.fromJson(response.optString("actInfoList"), new TypeToken<List<FActivity>>() {
                        }.getType());
                        // Each page-1 response builds a new adapter and listener, which drops any
                        // appended pages. Later pages append to mActivityAdapter; a load-more before
                        // any page-1 success asks for page 1 again.
                        if (page == 1) {
                            //获取推荐活动
                            mActivityAdapter = new FActivityAdapter(FavorableThemeActivity.this, fActivityList);
                            listView.setAdapter(mActivityAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    intent = new Intent(FavorableThemeActivity.this, FavorableDetailActivity.class);
                                    intent.putExtra("activity", (Serializable) mActivityAdapter.getList().get(position));

                                    map = new HashMap<>();
                                    map.put("type", "精彩活动列表");
                                    map.put("value", mActivityAdapter.getList().get(position).getUrlStr());
                                    MobclickAgent.onEvent(FavorableThemeActivity.this, "Main", map);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Appends the new page item by item to the adapter's own list, then
                            // redraws once.
                            for (FActivity fActivity : fActivityList) {
                                mActivityAdapter.getList().add(fActivity);
                            }
                            mActivityAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page > 1) page -= 1;
                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity by getActivityData.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("优惠主题列表");
        // Session-level tracking alongside the named page; onPause ends both.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("优惠主题列表");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a paged, pull-to-refresh list of banks fetched from a backend, in one of two modes chosen
 * by the "flag" intent extra. The SpringView listener sets page and maxId and calls getBankData.
 * That method posts signed parameters, and on success either replaces (first page) or appends to
 * the adapter's data, keeping only banks whose URL for the current mode is non-empty. Tapping a
 * bank opens WebActivity with that mode's URL and logs an analytics event. page and maxId are
 * state shared between the listener and the response callback; a failed load rolls page back so
 * the next load-more requests the same page again.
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
import com.vellatra.credit.adapter.BankListAdapter;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.utils.LoadDialog;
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
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBankActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvTitle, tvTop;
    private RecyclerView rvList;
    private SpringView springView;
    private BankListAdapter mAdapter;

    private String flag;
    private Intent intent;
    private LoadDialog dialog;

    /**
     * Server cursor: each successful response replaces it and the next request sends it back; a
     * refresh resets it to "0" together with page.
     */
    private String maxId = "0";
    private List<Bank> banks;
    /**
     * One-based page number, raised before a load-more request and lowered again when that request
     * fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_bank);

        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        ivBack = ((ImageView) findViewById(R.id.ivHeader_Back));
        tvTitle = ((TextView) findViewById(R.id.tvHeader_Title));
        rvList = ((RecyclerView) findViewById(R.id.rlQueryBank));
        tvTop = ((TextView) findViewById(R.id.tvQueryBank_top));
        springView = ((SpringView) findViewById(R.id.svQueryBank));

        rvList.setLayoutManager(new LinearLayoutManager(this));

        // The extra must be present, because a switch on a null String throws
        // NullPointerException; values other than the two cases leave the header texts unchanged.
        flag = getIntent().getStringExtra("flag");
        switch (flag)
        {
            case "BankActivation":
                tvTitle.setText("卡片激活");
                tvTop.setText("卡片激活, 点击银行填写信息激活卡片");
                break;
            case "BankSchedule":
                tvTitle.setText("申卡进度");
                tvTop.setText("建议申请资料提交7日后查询");
                break;
        }

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the response handler replace the list instead of
                // appending to it.
                page = 1;
                maxId = "0";
                getBankData();
            }

            @Override
            public void onLoadmore() {
                // Raised before the request is sent; onError and a non-"1" ret both lower it
                // again, so a failed load-more does not skip a page.
                page ++;
                getBankData();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        // onResponse later reassigns this field to each parsed list, so after the first response
        // it no longer refers to the list handed to the adapter here.
        banks = new ArrayList<>();
        mAdapter = new BankListAdapter(QueryBankActivity.this, R.layout.simple_bank_list, banks);
        rvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Bank>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                // A flag that matches neither case makes taps do nothing.
                switch (flag){
                    case "BankSchedule":
                        // A URL of "-" is treated like an empty one here, but the response filter
                        // only drops empty URLs, so such banks still appear in the list while
                        // tapping them does nothing.
                        if (!bank.getUrl1Str().equals("-") && !bank.getUrl1Str().isEmpty()) {
                            intent = new Intent(QueryBankActivity.this, WebActivity.class);
                            intent.putExtra("url", bank.getUrl1Str());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type", "进度查询");
                            map.put("value", "进度查询 : " + bank.getBankName());
                            MobclickAgent.onEvent(QueryBankActivity.this, "Service", map);
                            startActivity(intent);
                        }
                        break;
                    case "BankActivation":
                        if (!bank.getUrl2Str().equals("-") && !bank.getUrl2Str().isEmpty()) {
                            intent = new Intent(QueryBankActivity.this, WebActivity.class);
                            intent.putExtra("url", bank.getUrl2Str());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type", "卡片激活");
                            map.put("value", "卡片激活 : " + bank.getBankName());
                            MobclickAgent.onEvent(QueryBankActivity.this, "Service", map);
                            startActivity(intent);
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                return false;
            }
        });

        // First load runs at once with page 1 and maxId "0".
        getBankData();

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /**
     * 分页获取银行列表
     */
    private void getBankData()
    {
        // Page size sent to the server; it is also part of the signed string.
        String pageCount = "30";
        // The signature hashes maxId, page, pageCount and the salt concatenated in that order; for
        // the first request that is "0" + "1" + "30" + salt, i.e. "0130" followed by the salt.
        String sign = MD5.stringToMD5(maxId+page+pageCount+"YOUR_SIGN_SALT");

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("page", "" + page);
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetBankList");


        // Tagged with this activity; onBefore shows the loading dialog, and onAfter stops the
        // spring animation and dismisses that dialog.
        OkHttpUtils.post()
                .url("https://backend.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        springView.onFinishFreshAndLoad();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);

                        // One LoadDialog is created lazily and reused for every later request.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On page 1 nothing is lowered, so a failed refresh leaves page at 1.
                        if (page > 1) page--;//加载失败，下次仍加载这一页
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {

                            // A missing "ret" or "maxId" key throws JSONException, which is only
                            // printed below; in that case page is not rolled back.
                            if (response.getString("ret").equals("1"))
                            {
                                maxId = response.getString("maxId");

                                Gson gson = new Gson();

                                // Parses the JSON text of "bankInfoList" into a list of Bank.
                                banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>(){}.getType());

                                // Both branches filter the same way: "BankSchedule" keeps banks
                                // with a non-empty url1, and any other flag keeps banks with a
                                // non-empty url2.
                                if (page == 1) {
                                    List<Bank> filtered = new ArrayList<Bank>();
                                    if (flag.equals("BankSchedule")){
                                        for (Bank bank : banks){
                                            if (!bank.getUrl1Str().isEmpty()) {
                                                filtered.add(bank);
                                            }
                                        }
                                    }else {
                                        for (Bank bank : banks){
                                            if (!bank.getUrl2Str().isEmpty()) {
                                                filtered.add(bank);
                                            }
                                        }
                                    }

                                    // A refresh or first load replaces the adapter's data with the
                                    // filtered page.
                                    mAdapter.setmDatas(filtered);
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    List<Bank> filtered = new ArrayList<Bank>();
                                    if (flag.equals("BankSchedule")){
                                        for (Bank bank : banks){
                                            if (!bank.getUrl1Str().isEmpty()) {
                                                filtered.add(bank);
                                            }
                                        }
                                    }else {
                                        for (Bank bank : banks){
                                            if (!bank.getUrl2Str().isEmpty()) {
                                                filtered.add(bank);
                                            }
                                        }
                                    }
                                    // Later pages are appended to the list the adapter returns
                                    // from getDatas, followed by a full redraw.
                                    mAdapter.getDatas().addAll(filtered);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                            else
                            {
                                // Same rollback as in onError, and the server's "msg" text is
                                // shown to the user.
                                if (page > 1) page--;
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onPageStart("银行查询");
        MobclickAgent.onResume( this );
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPageEnd("银行查询");
        MobclickAgent.onPause( this );
    }
}

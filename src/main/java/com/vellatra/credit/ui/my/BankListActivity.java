/*
 * Shows a paged list of banks with pull-to-refresh and load-more, in a mode chosen by the string
 * extra "flag". In "BankService" mode a bank tap logs an analytics event and opens
 * BankServiceActivity with that bank. In "AddCard" mode a tap returns the bank's name and id to
 * the caller and closes the screen. getBankData fetches each page: a page-1 response builds a
 * fresh adapter and its click listener, and later pages append to that adapter's data. A loading
 * dialog is shown around each request.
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
import com.vellatra.credit.adapter.BankListAdapter;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.DividerItemDecoration;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.EmptyWrapper;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private SpringView springView;
    private TextView tvTop;
    /**
     * Paging cursor from the server, sent back with the next request and reset to "0" on refresh.
     */
    private String maxId = "0";
    private int page = 1;
    private List<Bank> banks;
    /**
     * One loading dialog reused across requests; onBefore creates it on the first request.
     */
    private LoadDialog dialog;
    /**
     * Mode string from the launching intent. init calls equals on it, so the caller must supply
     * it.
     */
    private String flag;
    private BankListAdapter mAdapter;
    private Intent intent;
    private EmptyWrapper mEmptyWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rlBank);
        springView = (SpringView) findViewById(R.id.spBankList);
        tvTop = (TextView) findViewById(R.id.tvBankList_top);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));
        flag = getIntent().getStringExtra("flag");
        // Any other flag value gets the plain list title and keeps the top notice hidden.
        if (flag.equals("BankService")) {
            tvTitle.setText("银行服务");
            tvTop.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("银行列表");
        }

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets page and cursor, so the response rebuilds the adapter instead of
                // appending to it.
                page = 1;
                maxId = "0";
                getBankData();
            }

            @Override
            public void onLoadmore() {
                // The page is incremented before the request; onError undoes it on failure.
                page = page + 1;
                getBankData();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        getBankData();
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getBankData() {
        String bankPageCount = "10";
        // request signature: MD5 of the parameters followed by the shared salt
        String sign = MD5.stringToMD5(maxId + page + bankPageCount + "YOUR_SIGN_SALT");
        // The signature concatenates maxId, page and page size before the salt: "0", 1 and "10"
        // give "0110" followed by the salt.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", bankPageCount);
        params.put("sign", sign);
        params.put("action", "GetBankList");
        OkHttpUtils.post().url("https://card.example/api/GetCard.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The dialog is created once and shown again for each request under the tag
                // "Loading".
                if (dialog == null) {
                    dialog = new LoadDialog();
                }
                dialog.show(getSupportFragmentManager(), "Loading");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                springView.onFinishFreshAndLoad();
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                // Rolling back the page means a failed load-more for page 2 leaves page at 1, so
                // the next pull asks for page 2 again.
                if (page > 1)
                    page--;
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                        }.getType());
                        // Page 1 creates a new adapter over the freshly parsed list and attaches
                        // it, replacing any earlier adapter and its data. The click listener
                        // therefore has to be set again on the new adapter.
                        if (page == 1) {
                            initEmpty();
                            mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Bank>() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                                    // With a flag other than "AddCard" or "BankService", taps do
                                    // nothing.
                                    switch (flag) {
                                        case "AddCard":
                                            intent = new Intent();
                                            intent.putExtra("name", bank.getBankName());
                                            intent.putExtra("id", bank.getId());
                                            // Returns the chosen bank's name and id to the
                                            // activity that started this one for a result.
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            break;
                                        case "BankService":
                                            intent = new Intent(BankListActivity.this, BankServiceActivity.class);
                                            intent.putExtra("bank", bank);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("type", "银行服务列表");
                                            // The analytics event "Service" records the bank name
                                            // with each tap.
                                            map.put("value", "银行服务列表 : " + bank.getBankName());
                                            MobclickAgent.onEvent(BankListActivity.this, "Service", map);
                                            startActivity(intent);
                                            break;
                                    }

                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                                    // Returning false leaves long presses unconsumed.
                                    return false;
                                }
                            });
                        } else {
                            // Later pages add to the list held by the adapter built on page 1 and
                            // notify that adapter directly, since it is the one attached to the
                            // RecyclerView.
                            mAdapter.getDatas().addAll(banks);
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        ToastUtil.showInfo(BankListActivity.this.getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initEmpty() {
        // Builds the adapter over the current banks list and sets it on the RecyclerView.
        mAdapter = new BankListAdapter(this, R.layout.simple_bank_list, banks);
        rvList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; the page name matches the one ended in onPause.
        MobclickAgent.onPageStart("银行列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("银行列表");
        MobclickAgent.onPause(this);
    }

}

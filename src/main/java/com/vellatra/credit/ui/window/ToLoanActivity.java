/*
 * Lists loan product kinds loaded in one signed request, and opens ToLoanDActivity with a kind's
 * products when its row is tapped. init finds the views, sets the back button and calls
 * getLoanList. The callback hides the progress bar in onAfter whatever the outcome. On ret "1" it
 * parses the kinds into toLoans and builds a new ToLoanAdapter2. The item listener reads toLoans
 * by position, so it relies on toLoans being the same list the adapter shows.
 */
package com.vellatra.credit.ui.window;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.ToLoanAdapter2;
import com.vellatra.credit.model.ToLoan;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款推荐列表
 */
public class ToLoanActivity extends AppCompatActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan);
        init();
    }

    private RecyclerView rvList;
    private TextView tvTitle;
    private ImageView ivBack;
    private ToLoanAdapter2 mAdapter;
    private ArrayList<ToLoan> toLoans;
    private Intent intent;
    private ProgressBar progressBar;

    private void init()
    {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.lvToLoan);
        progressBar = (ProgressBar) findViewById(R.id.pbToLoan);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        tvTitle.setText("我要贷款");
        ivBack.setOnClickListener(this);
        getLoanList();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivHeader_Back://返回上一页
                finish();
                break;
        }
    }

    private void getLoanList()
    {
        // There are no paging parameters here, so the sign is the MD5 of the fixed suffix alone
        // and is the same on every call.
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
            .post()
            .tag(this)
            .url("https://app.cardhub.example/api/GetProduct.aspx?")
            .addParams("sign", sign)
            .addParams("action", "GetKindProductList")
            .build()
            .execute(new JSONCallBack()
            {
                @Override
                public void onAfter()
                {
                    super.onAfter();
                    // Runs after both success and failure, so the progress bar never stays on
                    // screen.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Call call, Exception e)
                {
                    ToastUtil.showInfo(ToLoanActivity.this, R.string.NetWork_Error);
                }

                @Override
                public void onResponse(JSONObject response)
                {
                    // Logs the whole reply under the "ToLoan" tag before parsing.
                    LogUtil.e("ToLoan",response.toString());
                    try
                    {
                        // Only ret "1" fills the list. Any other value leaves the list empty, with
                        // the progress bar already hidden by onAfter.
                        if (response.getString("ret").equals("1"))
                        {
                            Gson gson = new Gson();
                            toLoans = gson.fromJson(response.optString("productKindInfoList"), new TypeToken<List<ToLoan>>()
                            {
                            }.getType());
                            mAdapter = new ToLoanAdapter2(ToLoanActivity.this, toLoans);
                            rvList.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(new ToLoanAdapter2.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(View view, int position)
                                {
                                    intent = new Intent(ToLoanActivity.this, ToLoanDActivity.class);
                                    // Passes the tapped kind's product list and its name to the
                                    // detail screen. The analytics value joins the fixed label and
                                    // the kind name with no separator in between.
                                    intent.putExtra("loan", toLoans.get(position).getProductInfoList());
                                    intent.putExtra("title", toLoans.get(position).getKind());
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("value", "我要贷款" + toLoans.get(position).getKind());
                                    map.put("type", "我要贷款");
                                    MobclickAgent.onEvent(ToLoanActivity.this, "Service", map);
                                    startActivity(intent);
                                }

                                @Override
                                public void onItemLongClick(View view, int position)
                                {

                                }
                            });
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A malformed reply shows the same network error message as a failed
                        // request.
                        ToastUtil.showInfo(ToLoanActivity.this, R.string.NetWork_Error);
                    }

                }
            });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page tracking and session calls here must stay paired with those in onPause so each
        // visit is counted with its duration.
        MobclickAgent.onPageStart("贷款推荐");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("贷款推荐");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows the user's fast-loan application records in a paged list with pull-to-refresh and
 * load-more, and lets a long press delete a record. init wires the views, the refresh listener and
 * the adapter, then loads page 1 through getRecord. getRecord posts a signed paged query. Its
 * callback either replaces the adapter's list on page 1 or appends to it, and steps page back on
 * failure. deleteCardRecord posts a signed delete and, on success, reloads from the start. page
 * and maxId are the paging state shared by the listener, both requests and their callbacks.
 */
package com.vellatra.credit.ui.quick;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.vellatra.credit.adapter.QuickRecordAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.QuickRecord;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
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

public class QuickRecordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private SpringView springView;

    private QuickRecordAdapter mAdapter;
    /**
     * Holds the list parsed from the latest response. The adapter is built around the initial
     * empty list, and later page-1 responses hand it a new one.
     */
    private List<QuickRecord> data;

    private User user;
    private UserInfo userInfo;
    /**
     * Cursor returned with each successful list response and sent back with the next request. "0"
     * starts from the beginning, and refresh and delete reset it to that.
     */
    private String maxId = "0";
    /**
     * One-based page number. Load-more advances it before requesting, and a failed request undoes
     * the advance so the next load-more asks for the same page again.
     */
    private int page = 1;


    /**
     * Created lazily on the first request and reused for later ones.
     */
    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_record);

        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("极速贷款申请记录");  //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the same page name started in onResume, so the analytics start and end calls pair
        // up.
        MobclickAgent.onPageEnd("极速贷款申请记录");
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rlQuickRecord);
        springView = (SpringView) findViewById(R.id.svQuickRecord);

        tvTitle.setText(R.string.FastLoanRecords);

        userInfo = new UserInfo(this);
        // Read once here. getRecord and deleteCardRecord both call user.getId(), so they rely on
        // this returning a user.
        user = userInfo.getUser();

        //下拉刷新、上拉加载
        springView.setType(SpringView.Type.FOLLOW);//跟随样式
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 with maxId "0" makes the response replace the whole list
                // instead of appending.
                page = 1;
                maxId = "0";
                getRecord();
            }

            @Override
            public void onLoadmore() {
                // Incremented before the request so getRecord asks for the next page. If that
                // request fails, it is stepped back, e.g. a failing page 3 returns to 2.
                page++;
                getRecord();
            }
        });
        springView.setHeader(new DefaultHeader(this));//初始化头部
        springView.setFooter(new DefaultFooter(this));//初始化底部

        data = new ArrayList<>();
        mAdapter = new QuickRecordAdapter(this, R.layout.simple_quick_record_list, data);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<QuickRecord>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, QuickRecord record, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final QuickRecord record, int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuickRecordActivity.this);
                builder.setMessage("是否删除当前记录");

                builder.setNegativeButton(R.string.Cancel, null);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCardRecord(record.getId());
                    }
                });
                builder.setCancelable(true);
                builder.show();
                return false;
            }
        });
        // The first load uses page 1 and maxId "0" from the field initial values.
        getRecord();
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

    /**
     * Requests one page of ten records. The sign is the MD5 of user id, maxId, page and page size
     * joined in that order with a fixed suffix, e.g. user 42, maxId 0, page 1 gives "42" "0" "1"
     * "10" then the suffix. Changing the order or any value changes the sign.
     */
    private void getRecord() {
        String pageCount = "10";
        String uId = user.getId();
        String sign = MD5.stringToMD5(uId + maxId + page + pageCount + "<SIGN_SALT>");
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("id", uId);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "MyCardRegList");
        OkHttpUtils.post()
                .url("https://card.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (dialog == null) {
                            dialog = new LoadDialog();
                        }
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the spring header or footer animation and closes the loading
                        // dialog once the request is done.
                        springView.onFinishFreshAndLoad();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undo the load-more increment. Page 1 is never decremented, so page stays
                        // at least 1.
                        if (page > 1) page--;
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());

                        try {
                            if (response.getString("ret").equals("1")) {

                                // Store the cursor for the next request before parsing the
                                // records.
                                maxId = response.getString("maxId");

                                Gson gson = new Gson();
                                // optString gives an empty string when the key is absent, and Gson
                                // returns null for empty input. The next line turns that into an
                                // empty list.
                                data = gson.fromJson(response.optString("cardRegInfoList"), new TypeToken<List<QuickRecord>>(){}.getType());
                                if (data == null) data = new ArrayList<>();

                                // Page 1 replaces the adapter's list. Later pages append to the
                                // list the adapter already holds, so records accumulate across
                                // load-more calls.
                                if (page == 1) {
                                    mAdapter.setmDatas(data);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.getDatas().addAll(data);
                                    mAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // Same rollback as onError, since the server refused this page.
                                if (page > 1) page--;
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The record id is sent as id and the user id as uId, unlike getRecord where id is the user
     * id. The sign joins the record id before the user id, then the fixed suffix.
     */
    private void deleteCardRecord(String cardId) {
        String uId = user.getId();
        String sign = MD5.stringToMD5(cardId + uId + "<SIGN_SALT>");
        Map<String,String> params = new LinkedHashMap<>();
        params.put("uId", uId);
        params.put("id", cardId);
        params.put("sign", sign);
        params.put("action", "MyCardRegDelete");
        OkHttpUtils.post()
                .url("https://card.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("ret").equals("1")) {

                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));

                                // After a successful delete the list reloads from page 1, so the
                                // removed record disappears and paging restarts.
                                page = 1;
                                maxId = "0";
                                getRecord();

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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity by getRecord and deleteCardRecord.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}

/*
 * Shows one of two screens, chosen by the "flag" intent extra. With 0 it fetches the member's
 * points-task completion flags and marks six task rows done or undone. With any other value it
 * shows a pull-to-refresh, paged list of points records. Both requests post to the points endpoint
 * with an MD5 sign built from request fields, the user id and a key, and share one loading dialog
 * while in flight. The record list keeps page, maxId and the adapter as shared state across the
 * refresh and load-more callbacks, and every request is tagged with the activity so onDestroy can
 * cancel it.
 */
package com.vellatra.credit.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.TaskAdapter;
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
import com.vellatra.credit.widget.adapter.HeaderAndFooterWrapper;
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
 * 积分任务,积分记录
 */
public class TaskActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private  TextView tvTitle;
    private LoadDialog dialog;
    private RecyclerView rlTask;
    private LinearLayout lyTask;
    private TextView tvSignIn;
    private TextView tvAvatar;
    private TextView tvOpen;
    private TextView tvUploadInfo;
    private TextView tvQuick;
    private TextView tvLimit;
    private SpringView springView;
    private UserInfo userInfo;
    private User user;
    /**
     * Screen mode, read once in init: 0 shows the task status layout, anything else shows the
     * records list.
     */
    private int flag;
    /**
     * One-based page of the records list; load-more raises it, refresh resets it to 1, and a
     * failed request steps it back.
     */
    private int page = 1;
    private String uId;
    /**
     * Paging anchor sent and signed with each records request; it starts as "0", is replaced by
     * the server's maxId after each successful reply, and goes back to "0" on refresh.
     */
    private String maxId="0";
    /**
     * Records from the latest successful reply; on page 1 it becomes the new adapter's data, on
     * later pages it is appended to the adapter's data.
     */
    private ArrayList<IntegralInfo> list;
    /**
     * Stays null until the first page has loaded, which onLoadmore uses to tell whether page 1
     * still needs loading.
     */
    private TaskAdapter mAdapter;
    /**
     * Wraps mAdapter so a header row sits above the records; this wrapper, not mAdapter, is
     * attached to the RecyclerView and notified of changes.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("积分任务");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("积分任务");
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the views and reads the current user from UserInfo, whose id is sent and signed with
     * every request, then sets up the layout for the flag mode and starts the first request of
     * that mode.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlTask= (RecyclerView) findViewById(R.id.rlTask);
        lyTask= (LinearLayout) findViewById(R.id.lyTask);
        tvSignIn = (TextView) findViewById(R.id.tvTask_daySignIn);
        tvAvatar = (TextView) findViewById(R.id.tvTask_uploadPic);
        tvOpen = (TextView) findViewById(R.id.tvTask_openApp);
        springView= (SpringView) findViewById(R.id.svTask);
        tvUploadInfo = (TextView) findViewById(R.id.tvTask_uploadInfo);
        tvQuick = (TextView) findViewById(R.id.tvTask_quick);
        tvLimit = (TextView) findViewById(R.id.tvTask_limit);
        userInfo=new UserInfo(TaskActivity.this);
        user=userInfo.getUser();
        uId=user.getId();
                // A missing extra defaults to 0, so the task status screen is the fallback.
                flag=getIntent().getIntExtra("flag",0);
                if(flag==0){
                    lyTask.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvTitle.setText(R.string.IntegralTask);
                    getIntegralStatus();
                }else{
                    tvTitle.setText(R.string.IntegralSubsidiary);
                    lyTask.setVisibility(View.GONE);
                    springView.setVisibility(View.VISIBLE);
                    springView.setType(SpringView.Type.FOLLOW);
                    springView.setListener(new SpringView.OnFreshListener() {
                        @Override
                        public void onRefresh() {
                            // Refresh restarts paging; with page back at 1 the reply rebuilds the
                            // adapter instead of appending to it.
                            page=1;
                            maxId="0";
                            getIntegralRecord();
                        }
                        @Override
                        public void onLoadmore() {
                            // Example: after page 1 has loaded, page goes from 1 to 2; if page 1
                            // never loaded, mAdapter is still null, page stays 1 and the first
                            // page is requested again.
                            if(mAdapter!=null) page++;//首页未加载成功时重新加载首页
                            getIntegralRecord();
                        }
                    });
                    getIntegralRecord();
                    springView.setHeader(new DefaultHeader(this));
                    springView.setFooter(new DefaultFooter(this));
                    // The list needs a layout manager before the wrapper adapter set in onResponse
                    // can show any rows.
                    rlTask.setLayoutManager(new LinearLayoutManager(this));
                    rlTask.addItemDecoration(new DividerItemDecoration(this));
                }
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
    //GetIntegralStatus获取积分任务状态列表
    private void getIntegralStatus() {
        // Requests the six task flags for uId; here the sign covers only the user id plus the key.
        // Each flag equal to "0" shows Undone, and any other value shows Complete in the darker
        // text color.
        String task="GetIntegralStatus";
        String sign = MD5.stringToMD5(uId+"YOUR_SIGN_KEY");
        OkHttpUtils.post().tag(this)
                .url("https://api.example/api/GetIntegral.aspx?")
                .addParams("sign",sign)
                .addParams("uId",uId)
                .addParams("action",task)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is created on first use and kept in the field, so both
                        // requests reuse one LoadDialog.
                        if(dialog==null){
                            dialog=new LoadDialog();
                        }
                        dialog.show(getSupportFragmentManager(),"Loading");
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(),R.string.NetWork_Error);
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());
                        try {
                            // Only ret "1" updates the rows; any other ret leaves the layout's
                            // initial texts in place and shows no message.
                            if ((response.getString("ret")).equals("1")) {
                                JSONObject integralStatusInfo = response.getJSONObject("integralStatusInfo");
                                // getString throws JSONException when a key is absent, which skips
                                // this row and every row after it.
                                if(integralStatusInfo.getString("daySignIn").equals("0")){
                                    tvSignIn.setText(R.string.Undone);
                                }else{
                                    tvSignIn.setText(R.string.Complete);
                                    tvSignIn.setTextColor(Color.parseColor("#333333"));
                                }
                                if(integralStatusInfo.getString("uploadPic").equals("0")){
                                    tvAvatar.setText(R.string.Undone);
                                }else{
                                    tvAvatar.setText(R.string.Complete);
                                    tvAvatar.setTextColor(Color.parseColor("#333333"));
                                }
                                if(integralStatusInfo.getString("openApp").equals("0")){
                                    tvOpen.setText(R.string.Undone);
                                }else{
                                    tvOpen.setText(R.string.Complete);
                                    tvOpen.setTextColor(Color.parseColor("#333333"));
                                }
                                if(integralStatusInfo.getString("uploadInfo").equals("0")){
                                    tvUploadInfo.setText(R.string.Undone);
                                }else{
                                    tvUploadInfo.setText(R.string.Complete);
                                    tvUploadInfo.setTextColor(Color.parseColor("#333333"));
                                }
                                if(integralStatusInfo.getString("flashReg").equals("0")){
                                    tvQuick.setText(R.string.Undone);
                                }else{
                                    tvQuick.setText(R.string.Complete);
                                    tvQuick.setTextColor(Color.parseColor("#333333"));
                                }
                                if(integralStatusInfo.getString("creditTest").equals("0")){
                                    tvLimit.setText(R.string.Undone);
                                }else{
                                    tvLimit.setText(R.string.Complete);
                                    tvLimit.setTextColor(Color.parseColor("#333333"));
                                }    }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //GetIntegralRecord会员积分获取记录列表
    private void getIntegralRecord() {
        //获取签名
        String task="MyIntegralRecord";
        // Builds a signed, paged records request; type is fixed at "0" and the page size at 10.
        String type="0";
        String pageCount="10";//每页10条
        String key="YOUR_SIGN_KEY";
        // The sign joins the fields in a fixed order that differs from the param order. For the
        // first page it hashes "0"+"1"+"10"+"0"+uId+key, that is "01100" followed by the user id
        // and the key.
        String sign = MD5.stringToMD5(maxId+page+pageCount+type+uId+key);
        // LinkedHashMap keeps the params in insertion order when they are posted.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uId",uId);
        params.put("maxId",maxId);
        params.put("pageCount",pageCount);
        params.put("page",page+"");
        params.put("type",type);
        params.put("sign",sign);
        params.put("action",task);
        OkHttpUtils.post()
                .tag(this)
                .params(params)
                .url("https://api.example/api/GetIntegral.aspx?")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if(dialog==null){
                            dialog=new LoadDialog();
                        }
                        dialog.show(getSupportFragmentManager(),"Loading");
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                                // The pull-to-refresh or load-more animation is ended here, not in
                                // onResponse or onError.
                                springView.onFinishFreshAndLoad();
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(),R.string.NetWork_Error);
                        // Example: a failed load-more for page 3 sets page back to 2, so the next
                        // load-more asks for page 3 again; a failed page 1 stays at 1.
                        if(page>1) page--;//加载更多失败, 下次仍加载这一页
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());
                        try {
                            if ((response.getString("ret")).equals("1")) {
                                // Keeps the server's anchor for the next page request.
                                maxId =response.getString("maxId");
                                Gson gson=new Gson();
                                list = gson.fromJson(response.optString("integralInfoList"),new TypeToken<List<IntegralInfo>>(){}.getType());
                                if(list==null) list=new ArrayList<>();//回复中没有记录列表
                                // Page 1 replaces the adapter and wrapper outright, dropping any
                                // earlier rows; later pages append to the adapter's data and
                                // notify through the wrapper, because the wrapper is the adapter
                                // attached to the list.
                                if(page==1){
                                    initAdapter();
                                    rlTask.setAdapter(mHeaderAndFooterWrapper);
                                }else{
                                    mAdapter.getDatas().addAll(list);
                                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                                }

                            } else {
                                // For any ret other than "1" the server's msg is shown and the
                                // current rows stay as they are.
                                ToastUtil.showInfo(getApplicationContext(),response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //初始化Adapter
    private void initAdapter() {
        // Builds a new adapter over the current list and wraps it with an inflated header row;
        // only the page 1 branch calls this.
        mAdapter = new TaskAdapter(this, R.layout.simple_task_list, list);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        View header = LayoutInflater.from(this).inflate(R.layout.layout_task_header, rlTask, false);
        mHeaderAndFooterWrapper.addHeaderView(header);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests in this class are tagged with this activity, so this cancels whichever of
        // them is still pending.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}

/*
 * Builds the service tab: ten entry rows that each open a screen and log an analytics event, and a
 * list of discovery items loaded from the server. onCreateView inflates the layout and hands it to
 * initView. initView wires every row to the fragment's single onClick and starts the first onFound
 * request. onFound sends a signed request tagged with the fragment. FoundCallback then fills
 * rvList through a FoundAdapter that is kept in a field, so it outlives a rebuilt view. foundMaxId
 * and foundPage carry the paging position between requests, and onDestroy cancels whatever is
 * still tagged with the fragment.
 */
package com.vellatra.credit.ui.window;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.FoundAdapter;
import com.vellatra.credit.model.Found;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.my.BankListActivity;
import com.vellatra.credit.ui.quick.QuickActivity;
import com.vellatra.credit.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务
 */
public class ServiceFragment extends Fragment implements View.OnClickListener
{
    /**
     * Inflates without attaching to container, because the fragment manager adds the returned view
     * itself. initView must run on this tree before it is returned, since every field it sets
     * comes from these lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels requests tagged with this fragment, which onFound sets through tag(this), so a
        // reply does not reach FoundCallback after the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Shared by every branch of onClick; each branch overwrites it before starting the activity,
     * so it only ever holds the last intent built.
     */
    private Intent intent;
    /**
     * The ten clickable service rows, all routed to the same onClick and told apart there by view
     * id.
     */
    private LinearLayout lyBank, lySchedule, lyActivation, lyLimit, lyStrategy, lyLoan, lyRate,lyZX,lyProtect,lyQuick;
    private RecyclerView rvList;

    private void initView(View view)
    {
        lyBank = (LinearLayout) view.findViewById(R.id.lyService_bank);
        lySchedule = (LinearLayout) view.findViewById(R.id.lyService_schedule);
        lyActivation = (LinearLayout) view.findViewById(R.id.lyService_activation);
        lyLimit = (LinearLayout) view.findViewById(R.id.lyService_limit);
        lyStrategy = (LinearLayout) view.findViewById(R.id.lyService_strategy);
        lyLoan = (LinearLayout) view.findViewById(R.id.lyService_loan);
        lyRate = (LinearLayout) view.findViewById(R.id.lyService_rate);
        lyZX = (LinearLayout) view.findViewById(R.id.lyService_zx);
        lyProtect = (LinearLayout) view.findViewById(R.id.lyService_protect);
        lyQuick = (LinearLayout) view.findViewById(R.id.lyService_quick);
        rvList = (RecyclerView) view.findViewById(R.id.rvService);
        // With nested scrolling off, the list scrolls together with its parent instead of on its
        // own.
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setNestedScrollingEnabled(false);
        // rvList gives up focus and the first row takes it, so the parent is not scrolled down to
        // the list when focus is first placed.
        rvList.setFocusable(false);
        lyBank.setFocusable(true);
        // The first page is requested each time the view is built. foundMaxId and foundPage are
        // fragment fields rather than view fields, so they keep the values left by any earlier
        // reply.
        onFound();
        lyBank.setOnClickListener(this);
        lySchedule.setOnClickListener(this);
        lyActivation.setOnClickListener(this);
        lyLimit.setOnClickListener(this);
        lyStrategy.setOnClickListener(this);
        lyLoan.setOnClickListener(this);
        lyRate.setOnClickListener(this);
        lyZX.setOnClickListener(this);
        lyProtect.setOnClickListener(this);
        lyQuick.setOnClickListener(this);
    }

    /**
     * Holds only the page most recently parsed by FoundCallback; the rows on screen live in the
     * adapter's own list.
     */
    private ArrayList<Found> foundList;
    private FoundAdapter foundAdapter;
    /**
     * Starts as "0" and is replaced by the server's maxId after each successful reply; it is sent
     * both as a parameter and inside the sign.
     */
    private String foundMaxId = "0";
    /**
     * A value of 1 makes FoundCallback replace the adapter's contents; any higher value makes it
     * append.
     */
    private int foundPage = 1;
    /**
     * Rebuilt as a fresh map in each click branch, so keys from an earlier event never carry over.
     */
    private HashMap<String, String> map;

    /**
     * Each branch builds the target intent, records a "Service" event whose type and value are
     * both the entry's label, and then starts the screen. A click on an id that is not listed does
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lyService_bank://银行服务
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankService");
                map = new HashMap<String, String>();
                map.put("type", "银行服务");
                map.put("value", "银行服务");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_schedule://进度查询
                // Schedule and activation both open QueryBankActivity and differ only in the
                // "flag" extra, which the target reads to pick its mode.
                intent = new Intent(getActivity(), QueryBankActivity.class);
                intent.putExtra("flag", "BankSchedule");
                map = new HashMap<String, String>();
                map.put("type", "进度查询");
                map.put("value", "进度查询");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_activation://卡片激活
                intent = new Intent(getActivity(), QueryBankActivity.class);
                intent.putExtra("flag", "BankActivation");
                map = new HashMap<String, String>();
                map.put("type", "卡片激活");
                map.put("value", "卡片激活");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_limit://额度测试
                intent = new Intent(getActivity(), LimitActivity.class);
                map = new HashMap<String, String>();
                map.put("type", "额度测试");
                map.put("value", "额度测试");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_strategy://用卡贴士
                intent = new Intent(getActivity(), StrategyActivity.class);
                map = new HashMap<String, String>();
                map.put("type", "用卡贴士");
                map.put("value", "用卡贴士");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_loan://贷款推荐
                intent = new Intent(getActivity(), ToLoanActivity.class);
                map = new HashMap<String, String>();
                map.put("type", "贷款推荐");
                map.put("value", "贷款推荐");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_rate://分期利率
                intent = new Intent(getActivity(), RateActivity.class);
                map = new HashMap<String, String>();
                map.put("type", "分期利率");
                map.put("value", "分期利率");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_zx://征信查询
                // The two web entries reuse WebActivity and pass the page to load in the "url"
                // extra.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://credit.cardhub.example/");
                map = new HashMap<String, String>();
                map.put("type", "征信查询");
                map.put("value", "征信查询");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_protect://网银保护
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://hd.cardhub.example/ebank/m/Index.aspx?src=88");
                map = new HashMap<String, String>();
                map.put("type", "网银保护");
                map.put("value", "网银保护");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
            case R.id.lyService_quick://极速办卡
                intent = new Intent(getActivity(), QuickActivity.class);
                map = new HashMap<String, String>();
                map.put("type", "极速办卡");
                map.put("value", "极速办卡");
                MobclickAgent.onEvent(getActivity(), "Service", map);
                startActivity(intent);
                break;
        }
    }

    /**
     * onPageStart here and onPageEnd in onPause must stay paired, so each visit to the tab is
     * timed from resume to pause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("ServiceFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("ServiceFragment");
    }

    /**
     * Signs the request with the MD5 of maxId, page, page size and a fixed suffix, joined as text
     * from left to right. For example, maxId "0" and page 1 give "0140" followed by the suffix.
     * The 40 must match the pageCount parameter, or the sign will not match what is sent.
     */
    private void onFound()
    {
        String sign = MD5.stringToMD5(foundMaxId + foundPage + 40 + "SIGN_SALT_PLACEHOLDER");
        // tag(this) links the request to the cancelTag call in onDestroy.
        OkHttpUtils
            .post()
            .url("https://app.cardhub.example/api/GetNews.aspx?")
            .tag(this)
            .addParams("page", "" + foundPage)
            .addParams("pageCount", "40")
            .addParams("sign", sign)
            .addParams("maxId", foundMaxId)
            .addParams("action", "GetDiscover")
            .build()
            .execute(new FoundCallback());
    }


    /**
     * Turns a reply into adapter contents, keyed on foundPage: page 1 replaces the rows and later
     * pages append.
     */
    private class FoundCallback extends JSONCallBack
    {
        @Override
        public void onAfter()
        {
            super.onAfter();
        }

        /**
         * A failed request changes nothing, so rvList keeps whatever it showed before.
         */
        @Override
        public void onError(Call call, Exception e)
        {

        }

        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                // Only ret "1" is handled. A missing key makes getString throw JSONException,
                // which the catch below logs.
                if (response.getString("ret").equals("1"))
                {
                    // maxId is stored before parsing, so the next request's sign and parameters
                    // use the server's value.
                    foundMaxId = response.getString("maxId");
                    Gson gson = new Gson();
                    // The items arrive as a JSON string field. They are read with optString and
                    // parsed by Gson through a TypeToken, because a plain List.class would lose
                    // the Found element type.
                    foundList = gson.fromJson(response.optString("discoverInfoList"), new TypeToken<List<Found>>()
                    {
                    }.getType());
                    if (foundPage == 1)
                    {
                        // The first successful reply creates the adapter and attaches it.
                        if (foundAdapter == null)
                        {
                            foundAdapter = new FoundAdapter(getActivity(), foundList);
                            rvList.setAdapter(foundAdapter);
                        } else
                        {
                            // A later page-1 reply swaps the data into the existing adapter rather
                            // than making a new one. It is set on rvList again because rvList may
                            // be a new view from initView that has no adapter yet.
                            foundAdapter.setList(foundList);
                            foundAdapter.notifyDataSetChanged();
                            rvList.setAdapter(foundAdapter);//视图重建后列表是新的
                        }
                    } else
                    {
                        // Appends to the adapter's own list, so earlier pages stay on screen; this
                        // assumes foundAdapter was already made by a page-1 reply.
                        foundAdapter.getList().addAll(foundList);
                        foundAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e)
            {
                // A malformed reply is only logged, and the list stays as it was.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Builds the discount screen from three lists fetched from one endpoint: a horizontal brand strip,
 * a grid of themes and a paged list of activities. onCreateView inflates the layout and init binds
 * the views, then initDatas starts the three requests and sets up the pull-to-refresh container,
 * the adapters and the item clicks. Each fetch method signs its request by hashing its own maxId
 * cursor (plus the page, for activities) with a fixed suffix. On ret "1" it stores the returned
 * maxId and replaces or extends its adapter's data. Pull-down resets every cursor and refetches
 * all three lists, while pull-up only advances the activity page.
 */
package com.vellatra.credit.ui.favorable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.FActivityAdapter;
import com.vellatra.credit.adapter.FBrandAdapter;
import com.vellatra.credit.adapter.FThemeAdapter;
import com.vellatra.credit.model.FActivity;
import com.vellatra.credit.model.FBrand;
import com.vellatra.credit.model.FTheme;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.MyGridView;
import com.vellatra.credit.widget.MyListView;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.container.AliHeader;
import com.vellatra.credit.widget.container.DefaultFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠界面
 */
public class FavorableFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private MyGridView mGridView;
    private MyListView mListView;
    private TextView tvTitle;
    private NestedScrollView scrollView;
    private SpringView springView;

    private FThemeAdapter mThemeAdapter;
    private FBrandAdapter mBrandAdapter;
    private FActivityAdapter mActivityAdapter;

    private LoadDialog dialog;
    /**
     * Shared by the three fetch methods; each assigns a fresh ordered map before building its
     * request, so one request's keys never carry over into another's.
     */
    private Map<String, String> params;
    private HashMap<String, String> map;
    /**
     * Reused by every click handler and overwritten on each tap.
     */
    private Intent intent;

    private List<FActivity> fActivityList;
    private List<FTheme> fThemeList;
    private List<FBrand> fBrandList;

    /**
     * Server-issued cursors, one per list. "0" is sent on the first load and after a pull-down
     * refresh, and each successful response overwrites the cursor with its own maxId.
     */
    private String brandMaxId = "0";
    private String themeMaxId = "0";
    private String activityMaxId = "0";
    /**
     * Page number for the activity list only, since brand and theme always ask for page 1.
     * Load-more raises it, and a failed load lowers it by one, so the next pull-up asks for the
     * same page again.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorable, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvFavorable_brand);
        mGridView = (MyGridView) view.findViewById(R.id.gvFavorable);
        mListView = (MyListView) view.findViewById(R.id.lvFavorable);
        scrollView = (android.support.v4.widget.NestedScrollView) view.findViewById(R.id.svFavorable);
        springView = (SpringView) view.findViewById(R.id.spFavorable);
        tvTitle = (TextView) view.findViewById(R.id.tvFavorable_Title);

        // Horizontal linear layout so the brand adapter attached in getBrandData scrolls sideways.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        initDatas();

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title scrolls the whole nested content back to the top.
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Starts the three fetches, then sets up refresh handling and the theme and activity adapters
     * that the fetch callbacks fill.
     */
    private void initDatas() {

        getActivityData();
        getThemeData();
        getBrandData();

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh puts every cursor back to "0" and the page back to 1, so each list is
                // fetched from its start and the activity response replaces the list rather than
                // appending to it.
                brandMaxId = "0";
                themeMaxId = "0";
                activityMaxId = "0";
                page = 1;

                getBrandData();
                getActivityData();
                getThemeData();
            }

            @Override
            public void onLoadmore() {
                // Only the activity list pages. If this fetch fails, onError or a non-"1" ret
                // steps page back down.
                page += 1;
                getActivityData();
            }
        });
        springView.setHeader(new AliHeader(getActivity(), R.color.backgroundColor, true));
        springView.setFooter(new DefaultFooter(getActivity()));

        //优惠主题列表
        fThemeList = new ArrayList<>();
        // Starts on an empty list; getThemeData later hands the parsed themes to the adapter
        // through setList.
        mThemeAdapter = new FThemeAdapter(getActivity(), fThemeList);
        mGridView.setAdapter(mThemeAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), FavorableThemeActivity.class);
                intent.putExtra("isBank", false);
                // Reads the fThemeList field, which getThemeData reassigns to the same list it
                // gives the adapter, so position indexes what the grid shows.
                intent.putExtra("theme", (Serializable) fThemeList.get(position));
                startActivity(intent);
            }
        });

        //获取推荐活动
        fActivityList = new ArrayList<>();
        mActivityAdapter = new FActivityAdapter(getActivity(), fActivityList);
        mListView.setAdapter(mActivityAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), FavorableDetailActivity.class);
                // Reads from the adapter's own list because load-more appends pages there, not to
                // fActivityList.
                intent.putExtra("activity", (Serializable) mActivityAdapter.getList().get(position));

                map = new HashMap<>();
                // Analytics event records the list name, the tapped item's link and its position,
                // e.g. "精彩活动列表 : 3" for the fourth row.
                map.put("type", "精彩活动列表");
                map.put("value", mActivityAdapter.getList().get(position).getUrlStr());
                map.put("position", "精彩活动列表 : "+position);
                MobclickAgent.onEvent(getActivity(), "Main", map);
                startActivity(intent);
            }
        });

        //滚动到顶部
        scrollView.smoothScrollTo(0, 0);
    }

    //获取品牌列表
    private void getBrandData() {
        // Signature is the MD5 of the cursor followed by a fixed suffix. On the first load the
        // input is "0" followed by the suffix, and it changes whenever brandMaxId does.
        String sign = MD5.stringToMD5(brandMaxId + "1100SIGN_SALT_PLACEHOLDER");
        params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxId", brandMaxId);
        params.put("page", "1");
        // One page of up to 100 brands, always page 1.
        params.put("pageCount", "100");
        params.put("action", "GetBrandList");
        OkHttpUtils.post().url("https://api.example/api/GetAct.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            // Brand failures are silent: no toast and no cursor change.
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only ret "1" counts as success, and any other value shows the server's msg.
                    // A missing ret or msg key throws JSONException, which is only logged.
                    if (response.getString("ret").equals("1")) {
                        brandMaxId = response.getString("maxId");
                        Gson gson = new Gson();
                        fBrandList = gson.fromJson(response.optString("brandInfoList"), new TypeToken<List<FBrand>>() {
                        }.getType());
                        // The first success creates the adapter and its click listener. Later
                        // successes swap in the new list, so a refresh replaces the brands instead
                        // of adding to them.
                        if (mBrandAdapter == null) {
                            mBrandAdapter = new FBrandAdapter(getActivity(), R.layout.simple_favorable_brand_list, fBrandList);
                            mRecyclerView.setAdapter(mBrandAdapter);
                            mBrandAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<FBrand>() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, FBrand brand, int position) {
                                    intent = new Intent(getActivity(), FBrandActivity.class);
                                    intent.putExtra("brand", brand);
                                    startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, FBrand brand, int position) {
                                    return false;
                                }
                            });
                        } else {
                            mBrandAdapter.setmDatas(fBrandList);
                            mBrandAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //获取优惠主题数据
    private void getThemeData() {
        // Same signing scheme as brands, with the theme cursor and its own suffix.
        String sign = MD5.stringToMD5(themeMaxId + "18SIGN_SALT_PLACEHOLDER");
        params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxId", themeMaxId);
        params.put("page", "1");
        // Up to 8 themes, one page only.
        params.put("pageCount", "8");
        params.put("action", "GetKindList");
        OkHttpUtils.post().url("https://api.example/api/GetAct.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        themeMaxId = response.getString("maxId");
                        Gson gson = new Gson();
                        fThemeList = gson.fromJson(response.optString("kindInfoList"), new TypeToken<List<FTheme>>() {
                        }.getType());
                        // Each success replaces the whole theme list in the grid.
                        mThemeAdapter.setList(fThemeList);
                        mThemeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取优惠活动数据
    private void getActivityData() {
        // The loading dialog is created once and reused. It is shown before every activity
        // request, including load-more.
        if (dialog == null) {
            dialog = new LoadDialog();
        }
        dialog.show(getFragmentManager(), "Loading");

        // The hash input here also includes the page: with activityMaxId "0" and page 2 the input
        // starts with "02", so each page gets its own signature.
        String sign = MD5.stringToMD5(activityMaxId + page + "10SIGN_SALT_PLACEHOLDER");
        params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxId", activityMaxId);
        params.put("page", page + "");
        params.put("pageCount", "10");
        params.put("action", "GetActList");
        OkHttpUtils.post().url("https://api.example/api/GetAct.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
                // Only this callback dismisses the dialog and ends the container's refresh or load
                // animation; the brand and theme callbacks leave both alone.
                if (dialog != null) {
                    dialog.dismiss();
                }
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                // Undoes the increment from onLoadmore so the next pull-up asks for the same page;
                // page 1 stays at 1.
                if (page > 1) page -= 1;
                ToastUtil.showInfo(R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        activityMaxId = response.getString("maxId");
                        Gson gson = new Gson();
                        fActivityList = gson.fromJson(response.optString("actInfoList"), new TypeToken<List<FActivity>>() {
                        }.getType());
                        // Page 1 replaces the adapter's list. Later pages are appended in place to
                        // the list the adapter already holds.
                        if (page == 1) {
                            mActivityAdapter.setList(fActivityList);
                            mActivityAdapter.notifyDataSetChanged();
                        } else {
                            mActivityAdapter.getList().addAll(fActivityList);
                            mActivityAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page > 1) page -= 1;
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment by the three fetch methods.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics counts time spent on this page.
        MobclickAgent.onPageStart("FavorableFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FavorableFragment");
    }
}

/*
 * Shows a numbered list of help topics fetched from the server and opens a detail screen for the
 * one tapped. init binds the views, attaches an adapter to an empty list and then starts
 * getHelpData, whose callback swaps the parsed list into both the helps field and the adapter. The
 * item click listener reads title, content and stamp from helps at the tapped position and passes
 * them as extras to HelpDetailActivity. The progress bar is hidden once the request ends, whether
 * it succeeded or failed.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.ToLoanAdapter2;
import com.vellatra.credit.model.Help;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.MD5;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助
 *
 */

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private ProgressBar progressBar;
    /**
     * Starts empty in initData and is replaced whole by the parsed server list; the click listener
     * reads entries from this field, so it must stay the same list the adapter shows.
     */
    private List<Help> helps;
    private HelpAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlHelp);
        progressBar = (ProgressBar) findViewById(R.id.pbHelp);

        tvTitle.setText("使用帮助");
        ivBack.setOnClickListener(this);


        // helps has to exist before the adapter is built on it, and the adapter has to exist
        // before getHelpData runs, because the response callback calls mAdapter.setList.
        initData();

        rlList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HelpAdapter(helps);
        rlList.setAdapter(mAdapter);
        // Set before any data arrives, so every row bound later gets the click handlers in
        // onBindViewHolder.
        mAdapter.setOnItemClickListener(new ToLoanAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // The position is sent as "index" so the detail screen can show the same 1-based
                // number as the list row.
                intent.putExtra("index",position);
                intent.putExtra("text",helps.get(position).getTitle());
                intent.putExtra("content",helps.get(position).getNContent());
                intent.putExtra("stamp",helps.get(position).getStamp());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        });


        // Runs last so that the callback always finds mAdapter assigned.
        getHelpData();
    }


    private void initData() {
        helps = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }


    //使用帮助列表
    private void getHelpData() {
        // The request uses fixed values for maxId, page and pageCount.
        final String maxId = "0";
        final int page = 1;
        final String pageCount = "50";
        // The sign is the MD5 of the three values joined as strings and followed by a fixed
        // suffix; "0" + 1 + "50" gives "0150" before the suffix is added.
        String sign = MD5.stringToMD5(maxId + page + pageCount + "YOUR_SIGN_SALT");
        // A LinkedHashMap sends the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("page", "" + page);
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetHelp");
        OkHttpUtils
                .post()
                .url("https://help.lender.example/api/GetNews.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure leaves the list empty and only hides the spinner.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // Only ret "1" replaces the list; any other value keeps what is shown.
                            // A missing "ret" throws JSONException, which is caught below.
                            if (object.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic List<Help> type so Gson builds
                                // Help objects from the "helpInfoList" array text.
                                helps = gson.fromJson(object.optString("helpInfoList"), new TypeToken<List<Help>>() {
                                }.getType());
                                mAdapter.setList(helps);
                                // The adapter now holds the new list, and the field points at the
                                // same list, so clicks index into what is on screen.
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after the request finishes in either case.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name reported to Umeng analytics must match the one passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("使用帮助");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("使用帮助");
        MobclickAgent.onPause(this);
    }

    /**
     * Binds each Help to a row showing its title and its 1-based position, and forwards taps to
     * the listener through the ToLoanAdapter2.OnItemClickListener interface.
     */
    private class HelpAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Help> list;
        private ToLoanAdapter2.OnItemClickListener mOnItemClickListener;

        public List<Help> getList() {
            return list;
        }

        public void setList(List<Help> list) {
            this.list = list;
        }

        HelpAdapter(List<Help> list) {
            this.list = list;
        }

        public void setOnItemClickListener(ToLoanAdapter2.OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the row its layout params without
            // attaching it twice.
            return new ViewHolder(LayoutInflater.from(HelpActivity.this).inflate(R.layout.simple_help_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Help help = list.get(position);
            holder.textView.setText(help.getTitle());
            // Rows are numbered from 1, so position 0 shows "1".
            holder.tvW.setText(position + 1 + "");
            // Handlers are attached only when a listener was set before binding.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not when the row was bound.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // The row count follows whatever list setList last stored.
            return list.size();
        }
    }

    /**
     * Holds the title and number TextViews so each bind skips the view lookup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        TextView tvW;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_help);
            tvW = (TextView) itemView.findViewById(R.id.tvSimple_helpW);
        }
    }

}

/*
 * Lists the loan products passed in the "loan" extra in a vertical RecyclerView, under a header
 * title taken from the "title" extra. Tapping a row opens WebActivity on that product's urlStr;
 * long presses do nothing. The back icon closes the screen, and page timing is reported to
 * MobclickAgent.
 */
package com.vellatra.credit.ui.window;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.LoanDetailAdapter;
import com.vellatra.credit.adapter.ToLoanAdapter2;
import com.vellatra.credit.model.Loan;
import com.vellatra.credit.ui.WebActivity;

import java.util.ArrayList;

/**
 * 一类贷款产品列表
 */
public class ToLoanDActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan_d);
        // The extra must hold an ArrayList of Loan; the cast can't check the element type, which
        // is why the method suppresses the unchecked warning.
        final ArrayList<Loan> loans = (ArrayList<Loan>) getIntent().getSerializableExtra("loan");
        ((TextView) findViewById(R.id.tvHeader_Title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ivHeader_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rvList = (RecyclerView) findViewById(R.id.rvToLoanD);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The same list backs both the adapter and the click handler, so a position reported by
        // the adapter indexes loans directly.
        LoanDetailAdapter adapter = new LoanDetailAdapter(this, loans);
        // LoanDetailAdapter takes ToLoanAdapter2's listener interface for its item clicks.
        adapter.setOnItemClickListener(new ToLoanAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ToLoanDActivity.this, WebActivity.class);
                // If urlStr is null, WebActivity opens blank, because it loads only a non-null
                // url.
                intent.putExtra("url", loans.get(position).getUrlStr());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        rvList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so that page timing stays paired.
        MobclickAgent.onPageStart("贷款产品");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("贷款产品");
        MobclickAgent.onPause(this);
    }
}

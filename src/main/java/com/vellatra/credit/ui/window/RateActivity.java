/*
 * A credit-card installment calculator. Per-bank term and rate data are read from an XML asset
 * with a SAX handler. The user picks a bank and then a term in single-choice dialogs and enters an
 * amount; the calculation shows the per-period fee, the total fee and the per-period repayment.
 * index and rateIndex point into rateBankList and that bank's getNum() list, while isBank and
 * isRate record which selections are confirmed. Confirming a new bank resets the term. rate is
 * parsed only when a term is confirmed, so calculate depends on that order.
 */
package com.vellatra.credit.ui.window;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.model.RateBank;
import com.vellatra.credit.model.RateNumber;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.ToastUtil;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle, tvBank, tvNumber, tvInterest, tvTotal, tvRepayment;
    private EditText etPrice;
    private Button btnCalculate;
    private RelativeLayout rlBank, rlNumber;

    /**
     * Position of the confirmed bank in rateBankList.
     */
    private int index;
    /**
     * Position of the confirmed term in the selected bank's getNum() list.
     */
    private int rateIndex;
    private boolean isBank = false;
    private boolean isRate = false;
    /**
     * Fee rate per period for the confirmed term, parsed from that term's rate string.
     */
    private double rate;

    private List<RateBank> rateBankList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onPageStart("贷款利率");
        MobclickAgent.onResume( this );
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPageEnd("贷款利率");
        MobclickAgent.onPause( this );
    }

    /**
     * 初始化
     */
    private void init()
    {
        tvTitle = ((TextView) findViewById(R.id.tvHeader_Title));
        ivBack = ((ImageView) findViewById(R.id.ivHeader_Back));
        rlBank = ((RelativeLayout) findViewById(R.id.rlRate_bank));
        rlNumber = ((RelativeLayout) findViewById(R.id.rlRate_number));
        tvBank = ((TextView) findViewById(R.id.tvRate_bank));
        tvNumber = ((TextView) findViewById(R.id.tvRate_number));
        etPrice = ((EditText) findViewById(R.id.etRate_price));
        tvTotal = ((TextView) findViewById(R.id.tvRate_TotalInterest));
        tvInterest = ((TextView) findViewById(R.id.tvRate_Interest));
        tvRepayment = ((TextView) findViewById(R.id.tvRate_repayment));
        btnCalculate = ((Button) findViewById(R.id.btnRate_calculate));

        tvTitle.setText("信用卡分期计算");

        // If loading fails, rateBankList stays null and the bank selector ignores taps.
        loadRateData();

        ivBack.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlNumber.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlRate_bank:
                if (rateBankList != null && !rateBankList.isEmpty()) {
                    showRate(1);
                }
                break;
            case R.id.rlRate_number:
                if (isBank && (rateBankList != null || !rateBankList.isEmpty())){
                    showRate(2);
                }
                break;
            case R.id.btnRate_calculate:
                // Checks run in order: bank, then term, then amount; only the first unmet one is
                // reported.
                if (!isBank){
                    ToastUtil.showInfo(this, "请选择银行");
                }else if (!isRate){
                    ToastUtil.showInfo(this, "请选择期数");
                }else if (etPrice.length() <= 0){
                    ToastUtil.showInfo(this, "请输入分期金额");
                }else if (rateBankList != null && !rateBankList.isEmpty()){
                    calculate();
                }
                break;
        }
    }

    /**
     * 进行计算
     */
    private void calculate()
    {
        String month = rateBankList.get(index).getNum().get(rateIndex).getName();

        LogUtil.e(month);

        // The term name must contain "期", and the digits before it give the number of periods; for
        // example, "12期" gives 12.
        int monthNum = Integer.parseInt(month.substring(0, month.indexOf("期")));

        LogUtil.e(monthNum+"...");

        LogUtil.e(rate + "...");

        double price;
        try {
            price = Double.parseDouble(etPrice.getText().toString());
        } catch (NumberFormatException e) {//如只输入了小数点
            ToastUtil.showInfo(this, "请输入分期金额");
            return;
        }

        LogUtil.e(price+"...");

        // Shows at most two decimals and drops trailing zeros, so 7.20 is shown as "7.2".
        DecimalFormat df = new DecimalFormat("#.##");
        // Example: with rate 0.006, amount 1200 and 12 periods, the fee per period is 7.2, the
        // total fee is 7.2 × 12 = 86.4, and the repayment per period is 7.2 + 1200 / 12 = 107.2.
        double interest = rate * price;
        tvInterest.setText("￥ " + df.format(interest));
        double total = interest * monthNum;
        tvTotal.setText("￥ " + df.format(total));
        double equal = interest+price/monthNum;
        tvRepayment.setText("￥ " + df.format(equal));
    }

    /**
     * 弹出单选框
     * @param flag
     * 1 银行
     * 2 期数
     */
    private void showRate(final int flag)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(RateActivity.this);

        // Both branches replace this with an array sized to their list.
        String names[] = {};

        if (flag == 1)
        {
            builder.setTitle("请选择银行");
            List<RateBank> data = rateBankList;
            int size = data.size();
            names = new String[size];
            for (int i = 0;i < size;i ++)
            {
                names[i] = data.get(i).getName();
            }
        }else
        {
            builder.setTitle("请选择期数");
            List<RateNumber> data = rateBankList.get(index).getNum();
            int size = data.size();
            names = new String[size];
            for (int i = 0;i < size;i ++)
            {
                names[i] = data.get(i).getName();
            }
        }

        // A one-element array lets the listener below store the tapped row; the dialog opens with
        // the current bank or term already selected.
        final int[] choice = {flag == 1 ? index : rateIndex};//点选先记下，确定时才生效
        builder.setSingleChoiceItems(names, choice[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice[0] = which;
            }
        });

        // Cancel discards choice[0], so index and rateIndex keep their confirmed values.
        builder.setNegativeButton(R.string.Cancel, null);
        final String[] finalNames = names;
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) {
                    index = choice[0];
                    tvBank.setTextColor(Color.parseColor("#333333"));
                    tvBank.setText(finalNames[index]);
                    tvNumber.setTextColor(Color.parseColor("#888888"));
                    tvNumber.setText("请选择期数");
                    // The old term position may not exist in the new bank's list, so a new term
                    // must be confirmed before calculating.
                    rateIndex = 0;
                    isRate = false;
                    isBank = true;
                }else {
                    rateIndex = choice[0];
                    tvNumber.setTextColor(Color.parseColor("#333333"));
                    // The rate string is parsed here rather than in calculate, so a new rate takes
                    // effect only when a term is confirmed.
                    rate = Double.parseDouble(rateBankList.get(index).getNum().get(rateIndex).getRate());
                    tvNumber.setText(finalNames[rateIndex]);
                    isRate = true;

                    LogUtil.e(rate+"");
                }
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    private void loadRateData()
    {
        AssetManager assetManager = getAssets();
        InputStream is;

        // The parsed XmlRateHandler list becomes rateBankList; any Throwable is only printed,
        // which leaves rateBankList null.
        try {
            is = assetManager.open("rate_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XmlRateHandler handler = new XmlRateHandler();
            sp.parse(is, handler);
            is.close();

            rateBankList = handler.getList();
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

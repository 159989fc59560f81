/*
 * Shows the service details of one bank passed in the launching intent under the "bank" key, and
 * turns each detail row into an action. Each of the six text fields either fills its row or, when
 * empty, hides it. Tapping one of the first three rows extracts a phone number and opens the
 * dialer. Tapping one of the last three extracts a message body and a recipient and opens the
 * messaging app. Page-view analytics start in onResume and end in onPause under the same page
 * name.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;

public class BankServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle, tvLine, tvManpower, tvExigency, tvBill, tvLimit, tvAmass;
    private RelativeLayout rlLine, rlManpower, rlExigency, rlBill, rlLimit, rlAmass;
    /**
     * Deserialized from the "bank" intent extra in init(). It is read both while filling rows and
     * on every tap, so it must be set before any click can arrive.
     */
    private Bank bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_service);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLine = (TextView) findViewById(R.id.tvBank_line);
        tvManpower = (TextView) findViewById(R.id.tvBank_manpower);
        tvExigency = (TextView) findViewById(R.id.tvBank_exigency);
        tvBill = (TextView) findViewById(R.id.tvBank_bill);
        tvLimit = (TextView) findViewById(R.id.tvBank_limit);
        tvAmass = (TextView) findViewById(R.id.tvBank_amass);

        rlLine = (RelativeLayout) findViewById(R.id.rlBank_line);
        rlManpower = (RelativeLayout) findViewById(R.id.rlBank_manpower);
        rlExigency = (RelativeLayout) findViewById(R.id.rlBank_exigency);
        rlBill = (RelativeLayout) findViewById(R.id.rlBank_bill);
        rlLimit = (RelativeLayout) findViewById(R.id.rlBank_limit);
        rlAmass = (RelativeLayout) findViewById(R.id.rlBank_amass);
        // The extra must be present and be a Bank. Each getter below is followed by isEmpty(), so
        // all six text fields and the bank name must be non-null strings.
        bank = (Bank) getIntent().getSerializableExtra("bank");
        // An empty field hides its whole row instead of showing a blank value. The row still gets
        // a click listener below, which is why onClick checks isEmpty() again.
        if (bank.getHotline().isEmpty())
            rlLine.setVisibility(View.GONE);
        else
            tvLine.setText(bank.getHotline());
        if (bank.getService().isEmpty())
            rlManpower.setVisibility(View.GONE);
        else
            tvManpower.setText(bank.getService());
        if (bank.getLost().isEmpty())
            rlExigency.setVisibility(View.GONE);
        else
            tvExigency.setText(bank.getLost());
        if (bank.getBill().isEmpty())
            rlBill.setVisibility(View.GONE);
        else
            tvBill.setText(bank.getBill());
        if (bank.getCredit().isEmpty())
            rlLimit.setVisibility(View.GONE);
        else
            tvLimit.setText(bank.getCredit());
        if (bank.getIntegral().isEmpty())
            rlAmass.setVisibility(View.GONE);
        else
            tvAmass.setText(bank.getIntegral());
        tvTitle.setText(bank.getBankName());

        // All seven views share this activity as their listener, and onClick tells them apart by
        // view id.
        ivBack.setOnClickListener(this);
        rlLine.setOnClickListener(this);
        rlManpower.setOnClickListener(this);
        rlExigency.setOnClickListener(this);
        rlBill.setOnClickListener(this);
        rlLimit.setOnClickListener(this);
        rlAmass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlBank_line:
                if (!bank.getHotline().isEmpty()) {
                    String string = bank.getHotline();
                    // The number runs from just after the first 打 up to two places before '>'. For
                    // "abc打12345 >", st is 4 and ed is 10, so substring(4, 9) yields "12345".
                    // Without 打, indexOf gives -1 and st becomes 0, so the text is taken from the
                    // start.
                    int st = string.indexOf("打") + 1;
                    int ed = string.indexOf(">");
                    // When '>' is missing (ed is -1) or is the first character, everything after
                    // the marker is dialed. The break leaves the switch so the two-index substring
                    // is skipped.
                    if (ed <= 0) {
                        dialPhoneNumber(string.substring(st));
                        break;
                    }
                    dialPhoneNumber(string.substring(st, ed - 1));
                }
                break;
            // Same number extraction as the hotline row, applied to the service text.
            case R.id.rlBank_manpower:
                if (!bank.getService().isEmpty()) {
                    String string = bank.getService();
                    int st = string.indexOf("打") + 1;
                    int ed = string.indexOf(">");
                    if (ed <= 0) {
                        dialPhoneNumber(string.substring(st));
                        break;
                    }
                    dialPhoneNumber(string.substring(st, ed - 1));
                }
                break;
            // Same number extraction again, applied to the lost-card text.
            case R.id.rlBank_exigency:
                if (!bank.getLost().isEmpty()) {
                    String string = bank.getLost();
                    int st = string.indexOf("打") + 1;
                    int ed = string.indexOf(">");
                    if (ed <= 0) {
                        dialPhoneNumber(string.substring(st));
                        break;
                    }
                    dialPhoneNumber(string.substring(st, ed - 1));
                }
                break;
            case R.id.rlBank_bill:
                if (!bank.getBill().isEmpty()) {
                    String string = bank.getBill();
                    // The message body lies between 送 and 到, and the recipient is everything after
                    // 到. For "送CX到12345", st is 0 and ed is 3, giving body "CX" and number
                    // "12345". Both markers are expected, with 送 before 到.
                    int st = string.indexOf("送");
                    int ed = string.indexOf("到");
                    sendMsg(string.substring(ed + 1), string.substring(st + 1, ed));
                }
                break;
            // Same 送/到 split as the bill row, applied to the credit text.
            case R.id.rlBank_limit:
                if (!bank.getCredit().isEmpty()) {
                    String string = bank.getCredit();
                    int st = string.indexOf("送");
                    int ed = string.indexOf("到");
                    sendMsg(string.substring(ed + 1), string.substring(st + 1, ed));
                }
                break;
            // Same 送/到 split again, applied to the integral text.
            case R.id.rlBank_amass:
                if (!bank.getIntegral().isEmpty()) {
                    String string = bank.getIntegral();
                    int st = string.indexOf("送");
                    int ed = string.indexOf("到");
                    sendMsg(string.substring(ed + 1), string.substring(st + 1, ed));
                }
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. The intent is started only if some app resolves it; otherwise the tap does nothing.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The smsto: URI sets the recipient and the sms_body extra pre-fills the text, which the user
     * still has to send. As with dialing, nothing happens when no app resolves the intent.
     */
    private void sendMsg(String number, String content) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed in onPause so the two analytics calls pair up
        // for this screen.
        MobclickAgent.onPageStart("银行服务");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("银行服务");
        MobclickAgent.onPause(this);
    }
}

/*
 * Edits a repayment reminder passed in as the "remind" extra. The switch, advance-day choice,
 * repeat-count choice and time of day are loaded from it, changed through dialogs, and on save
 * written back into the same object and posted to the card endpoint with an MD5 sign. Only when
 * the server answers ret "1" is the updated reminder returned as the result with RESULT_OK and the
 * screen closed. A save request still pending when the activity is destroyed is cancelled by its
 * tag.
 */
package com.vellatra.credit.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Remind;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改还款提醒界面
 */
public class UpdateRemindActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSave;
    private SwitchCompat switchCompat;
    private RelativeLayout rlDate;
    private RelativeLayout rlNum;
    private RelativeLayout rlTime;
    private TextView tvDate;
    private TextView tvNum;
    private TextView tvTime;
    /**
     * Required extra; init reads it without a null check.
     */
    private Remind remind;
    /**
     * Reminder time that toRemind sends; it holds the incoming value until the time dialog
     * confirms a new one, formatted as a two-digit hour and minute.
     */
    private String time;
    private UserInfo userInfo;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_remind);
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("修改还款提醒");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改还款提醒");
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvSave = (TextView) findViewById(R.id.tvHeader_Right);
        switchCompat= (SwitchCompat) findViewById(R.id.scRemindSwitch);

        rlDate= (RelativeLayout) findViewById(R.id.rlRemind_date);
        rlNum= (RelativeLayout) findViewById(R.id.rlRemind_num);
        rlTime= (RelativeLayout) findViewById(R.id.rlRemind_time);
        tvDate= (TextView) findViewById(R.id.tvRemind_date);
        tvNum= (TextView) findViewById(R.id.tvRemind_num);
        tvTime= (TextView) findViewById(R.id.tvRemind_time);
        remind= (Remind) getIntent().getSerializableExtra("remind");
        userInfo=new UserInfo(UpdateRemindActivity.this);
        user=userInfo.getUser();
        // The switch is on only when the reminder flag is exactly "是"; any other value shows it
        // off.
        if(remind.getRemind().equals("是")){
            switchCompat.setChecked(true);
        }else{
            switchCompat.setChecked(false);
        }
        tvDate.setText(remind.getRemindDay());
        tvNum.setText(remind.getRemindCount());
        time=remind.getRemindTime();
        tvTime.setText(time);
        // The right-hand header text is turned into the save button.
        tvTitle.setText("还款提醒");
        tvSave.setText("保存");
        tvSave.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        rlDate.setOnClickListener(this);
        rlNum.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlRemind_date:
                String[] remindDays={"提前1天","提前2天","提前3天"};
                // Codes 2 and 3 tell showChoices which text view receives the chosen option.
                showChoices(2,remindDays);
                break;
            case R.id.rlRemind_num:
                String[] remindCounts={"仅一次","每天提醒"};
                showChoices(3,remindCounts);
                break;
            case R.id.rlRemind_time:
                showTimes();
                break;
            case R.id.tvHeader_Right:
                toRemind();
                break;
        }
    }
    /**
     * Shows a TimePicker dialog. Confirm formats the hour and minute with two digits each, so 9
     * and 5 become "09:05", and stores the result in time and in the time row. Cancel changes
     * nothing.
     */
    private void showTimes(){
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateRemindActivity.this);
        View view = LayoutInflater.from(UpdateRemindActivity.this).inflate(R.layout.view_time, null, false);
        builder.setView(view);
        final TimePicker timePicker= (TimePicker) view.findViewById(R.id.timePicker);
        builder.setNegativeButton(R.string.Cancel,null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int hourOfDay=timePicker.getCurrentHour();
                int minute=timePicker.getCurrentMinute();
                time=String.format("%02d:%02d",hourOfDay,minute);
                tvTime.setText(time);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
    /**
     * Shows a single-choice list with the first item preselected, whatever the row currently
     * shows. Confirm copies the chosen string into the date row for type 2 or the count row for
     * type 3; any other type is ignored.
     */
    private void showChoices(int type ,String[] data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateRemindActivity.this);
        // A one-element array lets the item listener update the selection from inside an anonymous
        // class; confirming without tapping an item picks data[0].
        final int[] index = {0};
        builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                index[0] =i;
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String choice=data[index[0]];
                switch (type){
                    case 2:
                        tvDate.setText(choice);
                        break;
                    case 3:
                        tvNum.setText(choice);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    //修改提醒
    private void toRemind() {
        // Copies the switch state and the three displayed values into remind before signing, so
        // remind is already changed even if the request then fails.
        Map<String, String> params = new LinkedHashMap<String, String>();
        String uId=user.getId();
        if(switchCompat.isChecked()){
            remind.setRemind("是");
        }else{
            remind.setRemind("否");
        }
        remind.setRemindDay(tvDate.getText().toString());
        remind.setRemindCount(tvNum.getText().toString());
        remind.setRemindTime(time);
        String key="YOUR_SIGN_KEY";
        // The sign order is card id, remind flag, count, day, time, uId, key, which differs from
        // the order in which params are added.
        String sign= MD5.stringToMD5(remind.getCardId()+remind.getRemind()+remind.getRemindCount()+remind.getRemindDay()+remind.getRemindTime()+uId+key);
        params.put("id",remind.getCardId());
        params.put("uId",uId);
        params.put("remindDay",remind.getRemindDay());
        params.put("remindCount",remind.getRemindCount());
        params.put("remindTime",remind.getRemindTime());
        params.put("remind",remind.getRemind());
        params.put("sign",sign);
        params.put("action","CardRemind");
        LogUtil.d(params.toString());
        OkHttpUtils.post()
                .tag(this)
                .url("https://api.example/api/GetCard.aspx?")
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(),R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if ((response.getString("ret")).equals("1")) {
                                ToastUtil.showInfo(getApplicationContext(),response.getString("msg"));

                                // Returns the modified remind to the caller under the "remind"
                                // extra.
                                Intent intent=new Intent();
                                intent.putExtra("remind",remind);
                                setResult(RESULT_OK,intent);

                                finish();
                            } else {
                                // On a non-"1" ret the server's msg is shown and the screen stays
                                // open, so the user can change values and save again.
                                ToastUtil.showInfo(getApplicationContext(),response.getString("msg"));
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
        // Cancels the save request if it is still pending when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}

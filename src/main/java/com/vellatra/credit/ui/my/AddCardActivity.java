/*
 * Lets the user bind a new credit card, or edit or unbind an existing one, depending on the "flag"
 * intent extra. "AddCard" shows the reminder section and hides delete; any other value loads the
 * "card" extra into read-only bank and number fields. The bank picker (another activity), the
 * wheel, date and time dialogs write their choices into TextViews, and the save, update and delete
 * requests later read those TextViews back. Each request posts form parameters plus an MD5 sign of
 * the values in alphabetical key order, leaving out action and sign, followed by a constant
 * suffix. Adding takes two requests: the AddCard response supplies cardId, which toRemind needs,
 * and only that second call's success closes the screen.
 */
package com.vellatra.credit.ui.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.city.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//添加卡片
public class AddCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle, tvRight, tvBank, tvBill, tvRepay, tvLimit, tvDate, tvNum, tvTime;
    private RelativeLayout rlBank, rlBill, rlRepay, rlLimit, rlDate, rlNum, rlTime;
    /**
     * Scratch list rebuilt on each wheel-picker click and handed to showChoices.
     */
    private ArrayList<String> data;
    private EditText etCard, etName, etCredit;
    /**
     * Set once in init from the intent; "AddCard" selects add mode, any other value edit mode, and
     * onClick checks it again on save.
     */
    private String flag;
    private Intent intent;
    private SwitchCompat switchCompat;
    /**
     * bankId stays null until the bank picker returns, which the add-mode save check relies on;
     * time holds the reminder time as HH:mm, and cardId is filled from the AddCard response before
     * toRemind runs.
     */
    private String bankId, bankName, time, cardId;
    private LinearLayout lyRemind;
    private Button btnDelete;
    private UserInfo userInfo;
    private User user;
    /**
     * Only set in edit mode; updateCard and deleteCard read its id.
     */
    private Card card;

    /**
     * The layout must be set before init, since init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_card);
        init();
    }

    /**
     * Binds views and seeds defaults, then either prepares add mode or fills the form from the
     * passed card; listeners are attached last.
     */
    @SuppressLint("SimpleDateFormat")
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);

        rlBank = (RelativeLayout) findViewById(R.id.rlAddCard_bank);
        rlBill = (RelativeLayout) findViewById(R.id.rlAddCard_bill);
        rlRepay = (RelativeLayout) findViewById(R.id.rlAddCard_repay);
        rlLimit = (RelativeLayout) findViewById(R.id.rlAddCard_limit);

        tvBank = (TextView) findViewById(R.id.tvAddCard_bank);
        tvBill = (TextView) findViewById(R.id.tvAddCard_billDay);
        tvRepay = (TextView) findViewById(R.id.tvAddCard_repayDay);
        etCard = (EditText) findViewById(R.id.etAddCard_card);
        etName = (EditText) findViewById(R.id.etAddCard_name);
        etCredit = (EditText) findViewById(R.id.etAddCard_credit);
        tvLimit = (TextView) findViewById(R.id.tvAddCard_limit);

        btnDelete = (Button) findViewById(R.id.btnAddCard_delete);

        //消息提醒
        lyRemind = (LinearLayout) findViewById(R.id.lyAddCard_remind);
        switchCompat = (SwitchCompat) findViewById(R.id.scRemindSwitch);
        rlDate = (RelativeLayout) findViewById(R.id.rlRemind_date);
        rlNum = (RelativeLayout) findViewById(R.id.rlRemind_num);
        rlTime = (RelativeLayout) findViewById(R.id.rlRemind_time);
        tvDate = (TextView) findViewById(R.id.tvRemind_date);
        tvNum = (TextView) findViewById(R.id.tvRemind_num);
        tvTime = (TextView) findViewById(R.id.tvRemind_time);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        //初始化时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        // One timestamp feeds both formats; time is also kept in the field because toRemind sends
        // the field, not the TextView text.
        Date curDate = new Date(System.currentTimeMillis());
        tvLimit.setText(formatter.format(curDate));
        time = timeFormatter.format(curDate);
        tvTime.setText(timeFormatter.format(curDate));
        // Defaults used when the user never opens the day pickers; edit mode overwrites them from
        // the card.
        tvBill.setText("2");
        tvRepay.setText("5");

        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定卡片");
        tvRight.setText("保存");

        // flag must be non-null here; any value other than "AddCard" is treated as editing and
        // requires a Serializable "card" extra.
        if (flag.equals("AddCard")) {
            btnDelete.setVisibility(View.GONE);
            lyRemind.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            lyRemind.setVisibility(View.GONE);

            card = (Card) getIntent().getSerializableExtra("card");
            // Bank and number can't change while editing, so their rows are disabled and greyed;
            // updateCard sends neither.
            rlBank.setEnabled(false);
            etCard.setEnabled(false);
            tvBank.setText(card.getBank());
            // Inserting into the builder shifts later characters, so checking positions 4, 9, 14
            // and 19 against the growing builder yields groups of four: "1234567890123456" becomes
            // "1234 5678 9012 3456". The loop bound is the original unspaced length.
            StringBuilder cardNumber = new StringBuilder(card.getCard());
            for (int i = 0; i < card.getCard().length(); i++) {
                if (i == 4 || i == 9 || i == 14 || i == 19) {
                    cardNumber.insert(i, ' ');
                }
            }
            etCard.setText(cardNumber.toString());
            tvBank.setTextColor(Color.parseColor("#888888"));
            etCard.setTextColor(Color.parseColor("#888888"));

            tvBill.setText(card.getBillDay());
            tvRepay.setText(card.getRepayDay());
            etName.setText(card.getName());
            etCredit.setText(card.getCredit());
            tvLimit.setText(card.getLimit());
        }

        userInfo = new UserInfo(this);
        // Every request reads user.getId(), so this user must be non-null before any save, update
        // or delete.
        user = userInfo.getUser();

        // Attached after the edit-mode setText, so the prefilled number isn't passed through the
        // watcher.
        bankCard();

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlBill.setOnClickListener(this);
        rlRepay.setOnClickListener(this);
        rlLimit.setOnClickListener(this);
        rlDate.setOnClickListener(this);
        rlNum.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }


    //处理信用卡卡号
    private void bankCard() {
        // Keeps the number in space-separated groups of four while typing: beforeTextChanged
        // counts existing spaces, onTextChanged copies the new text and decides whether to
        // reformat, and afterTextChanged rebuilds the spacing and moves the cursor.
        etCard.addTextChangedListener(new TextWatcher() {

            // konggeNumberB is the space count before the edit and konggeNumberC the count after
            // reformatting; their difference shifts the cursor.
            int konggeNumberB = 0, beforeTextLength = 0, onTextLength = 0, konggeNumberC = 0;
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // isChanged marks a pending reformat and also blocks the nested callbacks fired by the
            // setText in afterTextChanged.
            boolean isChanged = false;
            int location = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                // Emptied each time, so after onTextChanged the buffer holds only the current
                // text.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Skips edits that keep the length, texts of three characters or fewer, which need
                // no space yet, and the nested call caused by this watcher's own setText, where
                // isChanged is already true; clearing the flag there makes the nested
                // afterTextChanged do nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {

                    // The cursor is captured before the text is replaced, then corrected below.
                    location = etCard.getSelectionEnd();
                    int index = 0;
                    // Deleting at index without advancing removes runs of adjacent spaces too.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ')
                            buffer.deleteCharAt(index);
                        else
                            index++;
                    }

                    index = 0;
                    konggeNumberC = 0;
                    // Checking each index of the growing buffer puts spaces at 4, 9, 14 and 19:
                    // "12345" becomes "1234 5" with one space counted, and 16 digits become 19
                    // characters with three.
                    while (index < buffer.length()) {
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Only a rise in the space count moves the cursor: typing the fifth digit
                    // after "1234" adds a space, so the cursor goes from 5 to 6 and stays after
                    // the new digit. Deletions never move it back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String formatted = buffer.toString();
                    // Clamped so setSelection never gets a position outside the new text.
                    if (location > formatted.length()) {
                        location = formatted.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText re-enters this watcher; the isChanged guard in onTextChanged turns
                    // that pass into a no-op, and the flag is reset afterwards for the next user
                    // edit.
                    etCard.setText(formatted);
                    Selection.setSelection(etCard.getText(), location);
                    isChanged = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                //返回按钮
                finish();
                break;
            case R.id.btnAddCard_delete:
                //解绑卡片
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除卡片");
                builder.setMessage("确认删除当前卡片 ? ");
                builder.setNegativeButton(R.string.Cancel, null);
                // Deletion runs only after confirmation; the negative button just dismisses.
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard();
                    }
                });
                builder.setCancelable(true);
                builder.show();
                break;
            case R.id.rlAddCard_bank:
                //开卡银行
                intent = new Intent(this, BankListActivity.class);
                intent.putExtra("flag", "AddCard");
                // Request code 1 is matched in onActivityResult to receive the bank name and id.
                startActivityForResult(intent, 1);
                break;
            case R.id.rlAddCard_bill:
                //账单日
                data = new ArrayList<>();
                for (int i = 1; i <= 31; i++) {
                    data.add(i + "");
                }
                // Type 0 targets the bill day and type 1 the repay day; both offer 1 to 31.
                showChoices(0, data);
                break;
            case R.id.rlAddCard_repay:
                data = new ArrayList<>();
                for (int i = 1; i <= 31; i++) {
                    data.add(i + "");
                }
                showChoices(1, data);
                break;
            case R.id.rlAddCard_limit:
                //授信日期
                showDate();
                break;
            case R.id.rlRemind_date:
                //提醒日期
                data = new ArrayList<>();
                data.add("提前1天");
                data.add("提前2天");
                data.add("提前3天");
                // Types 2 and 3 fill the reminder TextViews whose text toRemind sends verbatim, so
                // these labels are what the request carries.
                showChoices(2, data);
                break;
            case R.id.rlRemind_num:
                //提醒次数
                data = new ArrayList<>();
                data.add("仅一次");
                data.add("每天提醒");
                showChoices(3, data);
                break;
            case R.id.rlRemind_time:
                //提醒时间
                showTimes();
                break;
            case R.id.tvHeader_Right:
                // Validation applies only when adding; editing saves straight through updateCard.
                if (flag.equals("AddCard")) {
                    if (bankId == null) {
                        ToastUtil.showInfo(this, "请选择所属银行");
                    } else if (etCard.getText().length() < 19) {
                        ToastUtil.showInfo(this, "请输入正确的信用卡号");
                    } else if (etCard.getText().length() < 23 && etCard.getText().length() > 19) {
                        ToastUtil.showInfo(this, "请输入正确的信用卡号");
                    } else if (etName.getText().length() < 2 || etName.getText().length() > 20) {
                        ToastUtil.showInfo(this, "请输入2 ~ 20字符的名字");
                    } else if (etCredit.getText().length() <= 0) {
                        ToastUtil.showInfo(this, "请输入信用额度");
                    } else {
                        //绑定卡片
                        addCard();
                    }
                } else {
                    //修改卡片信息
                    updateCard();
                }
                break;
        }
    }

    //更新卡片
    private void updateCard() {
        Map<String, String> params = new LinkedHashMap<>();
        final String name = etName.getText().toString();
        final String credit = etCredit.getText().toString();
        final String limit = tvLimit.getText().toString();
        final String billTime = tvBill.getText().toString();
        final String repayTime = tvRepay.getText().toString();
        String uId = user.getId();
        // The signed values follow the alphabetical order of their keys (billDay, credit, id,
        // limit, name, repayDay, uId). A new parameter has to go into both the map and this
        // string, in matching order.
        String sign = MD5.stringToMD5(billTime + credit + card.getId() + limit + name + repayTime + uId + "SIGN_SALT_PLACEHOLDER");
        params.put("billDay", billTime);
        params.put("id", card.getId());
        params.put("credit", credit);
        params.put("limit", limit);
        params.put("name", name);
        params.put("repayDay", repayTime);
        params.put("uId", uId);
        params.put("sign", sign);
        params.put("action", "CardModify");
        OkHttpUtils.post()
                .tag(this)
                .url("https://api.example/api/GetCard.aspx?")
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
                                // Hands the edited values back to the caller with RESULT_OK; id
                                // and bank aren't included since they can't change here.
                                intent = new Intent();
                                intent.putExtra("billDay", billTime);
                                intent.putExtra("credit", credit);
                                intent.putExtra("limit", limit);
                                intent.putExtra("name", name);
                                intent.putExtra("repayDay", repayTime);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // On failure the server's msg is shown and the screen stays open.
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 1:
                    bankName = data.getStringExtra("name");
                    bankId = data.getStringExtra("id");
                    tvBank.setText(bankName);
                    // The darker colour marks a chosen bank, distinct from the greyed read-only
                    // look used in edit mode.
                    tvBank.setTextColor(Color.parseColor("#333333"));
                    break;
            }
        }
    }

    //显示日期
    private void showDate() {
        // Only year and month are used, formatted like the yyyy-MM default set in init.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_date, null, false);
        builder.setView(view);
        final DatePicker date = (DatePicker) view.findViewById(R.id.datePicker);
        builder.setNegativeButton(R.string.Cancel, null);

        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are 0-based, so January (0) becomes "01" after add0.
                int month = date.getMonth() + 1;
                int day = date.getDayOfMonth();
                tvLimit.setText(date.getYear() + "-" + add0(month));
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    //显示时间
    private void showTimes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_time, null, false);
        builder.setView(view);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // add0 pads each part, so 9:05 shows "09:05", matching the HH:mm format used at
                // start-up.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                time = add0(hour) + ":" + add0(minute);
                tvTime.setText(time);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Left-pads values below 10 with one zero: 7 gives "07", while 12 stays "12".
     */
    private String add0(int i) {
        String padded = i + "";
        if (i < 10) {
            padded = "0" + i;
        }
        return padded;
    }

    /**
     * type selects which TextView receives the chosen text: 0 bill day, 1 repay day, 2 reminder
     * day, 3 reminder count; any other value discards the choice.
     */
    private void showChoices(final int type, ArrayList<String> data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_wheel, null, false);

        final WheelView wheelView = (WheelView) view.findViewById(R.id.vWheel);
        wheelView.setData(data);
        wheelView.setDefault(0);

        builder.setView(view);
        builder.setNegativeButton(R.string.Cancel, null);

        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read only when Confirm is pressed, so scrolling the wheel and then cancelling
                // changes nothing.
                String selected = wheelView.getSelectedText();
                switch (type) {
                    case 0:
                        tvBill.setText(selected);
                        break;
                    case 1:
                        tvRepay.setText(selected);
                        break;
                    case 2:
                        tvDate.setText(selected);
                        break;
                    case 3:
                        tvNum.setText(selected);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    //绑定卡片
    private void addCard() {
        Map<String, String> params = new LinkedHashMap<>();
        // Strips the spaces added by the watcher, so a 19-character display is sent as 16 digits.
        final String card = etCard.getText().toString().replace(" ", "");
        final String name = etName.getText().toString();
        final String credit = etCredit.getText().toString();
        final String limit = tvLimit.getText().toString();
        final String billTime = tvBill.getText().toString();
        final String repayTime = tvRepay.getText().toString();
        final String uId = user.getId();
        // The device value is fixed and takes part in the sign, unlike in the update request.
        final String device = "Android";
        // Signed values follow alphabetical key order from bankId to uId, then the suffix; action
        // and the sign itself stay out of the hash.
        String sign = MD5.stringToMD5(bankId + billTime + card + credit + device + limit + name + repayTime + uId + "SIGN_SALT_PLACEHOLDER");
        params.put("bankId", bankId);
        params.put("billDay", billTime);
        params.put("card", card);
        params.put("credit", credit);
        params.put("device", device);
        params.put("limit", limit);
        params.put("name", name);
        params.put("repayDay", repayTime);
        params.put("uId", uId);
        params.put("sign", sign);
        params.put("action", "AddCard");
        // Only the key names are logged here, not the values.
        LogUtil.d("AddCard", params.keySet().toString());
        OkHttpUtils.post()
                .tag(this)
                .url("https://api.example/api/GetCard.aspx?")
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
                                // The new id must be stored before toRemind, whose request and
                                // sign use cardId.
                                cardId = response.getString("id");
                                toRemind();
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    //信用卡消息提醒
    private void toRemind() {
        // Runs only after a successful AddCard; its settings come from the switch, the two
        // reminder TextViews and the time field.
        Map<String, String> params = new LinkedHashMap<>();
        String uId = user.getId();
        String remind;
        // The switch state is sent as the text "是" or "否" rather than as a boolean.
        if (switchCompat.isChecked()) {
            remind = "是";
        } else {
            remind = "否";
        }
        String remindDay = tvDate.getText().toString();
        String remindCount = tvNum.getText().toString();
        // Sign order again follows the keys alphabetically: id, remind, remindCount, remindDay,
        // remindTime, uId.
        String sign = MD5.stringToMD5(cardId + remind + remindCount + remindDay + time + uId + "SIGN_SALT_PLACEHOLDER");
        params.put("id", cardId);
        params.put("uId", uId);
        params.put("remindDay", remindDay);
        params.put("remindCount", remindCount);
        params.put("remindTime", time);
        params.put("remind", remind);
        params.put("sign", sign);
        params.put("action", "CardRemind");
        LogUtil.e("Remind", params.toString());
        OkHttpUtils.post()
                .tag(this)
                .url("https://api.example/api/GetCard.aspx?")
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
                                // Only success here closes the screen; a failure shows msg and
                                // leaves the form open even though AddCard already succeeded.
                                finish();
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    //解绑卡片
    private void deleteCard() {
        // The sign covers only id and uId, plus the suffix.
        Map<String, String> params = new LinkedHashMap<>();
        final String id = card.getId();
        final String uId = user.getId();
        String sign = MD5.stringToMD5(id + uId + "SIGN_SALT_PLACEHOLDER");
        params.put("id", id);
        params.put("uId", uId);
        params.put("sign", sign);
        params.put("action", "BindCardDelete");
        OkHttpUtils.post().url("https://api.example/api/GetCard.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                // On success the message is shown and MyApp.getInstance().exit()
                                // is called instead of finish(), unlike the other success paths.
                                MyApp.getInstance().exit();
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
        // Pairs with the .tag(this) on each request above, cancelling whatever is still in flight
        // when the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start/end and resume/pause calls are paired between onResume and onPause, so
        // the page name brackets the time the screen is visible.
        MobclickAgent.onPageStart("添加卡片");  //统计页面
        MobclickAgent.onResume(this);       // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加卡片");
        MobclickAgent.onPause(this);
    }
}

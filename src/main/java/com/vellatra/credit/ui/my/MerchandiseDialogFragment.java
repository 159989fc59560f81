/*
 * A dialog shown during a points draw that changes to a win or a loss state when endAnimation is
 * called, then closes itself. startAnimation shows it, and endAnimation posts a message to
 * mHandler: a win appears at once, and a loss appears after 2000 ms. Either state then posts a
 * close message 1500 ms later, which dismisses the dialog and, after a win, opens SucceedActivity
 * with flag 1.
 */
package com.vellatra.credit.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.credit.R;

/**
 * 抽奖动画Dialog
 */

public class MerchandiseDialogFragment extends DialogFragment {


    private ImageView ivIcon;
    private TextView tvText;
    /**
     * Reused for each message posted to mHandler; a new Message is created every time before it is
     * sent.
     */
    private Message message;
    /**
     * Set by the win or loss step and read by the close step to decide whether to open
     * SucceedActivity.
     */
    private boolean isWon = false;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_merchandise_dialog, null);
        builder.setView(view);

        initView(view);
        return builder.create();
    }

    /**
     * Showing the dialog is the start of the animation; the views are bound in onCreateDialog.
     */
    public void startAnimation(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * Only 1 means a win and goes through at once; any other value is handled as a loss after 2000
     * ms.
     */
    public void endAnimation(int result) {
        switch (result) {
            case 1:
                message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
                break;
            default:
                message = new Message();
                message.what = 2;
                mHandler.sendMessageDelayed(message, 2000);
                break;
        }
    }

    private void initView(View view) {
        ivIcon = (ImageView) view.findViewById(R.id.ivDialog_icon);
        tvText = (TextView) view.findViewById(R.id.tvDialog_text);
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // If the fragment is already detached, the close step does nothing.
                    if (getActivity() == null) { // 弹窗已关闭或页面已销毁
                        break;
                    }
                    dismissAllowingStateLoss();
                    if (isWon) {
                        Intent intent = new Intent(getActivity(), SucceedActivity.class);
                        intent.putExtra("flag",1);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    ivIcon.setImageResource(R.drawable.integral_02);
                    tvText.setTextColor(Color.parseColor("#ff2641"));
                    tvText.setText("恭喜您,中奖啦!!!");
                    tvText.setTextSize(22);
                    message = new Message();
                    message.what = 0;
                    isWon = true;
                    // The win state stays visible for 1500 ms before the close step runs.
                    mHandler.sendMessageDelayed(message, 1500);
                    break;
                case 2:
                    ivIcon.setImageResource(R.drawable.integral_03);
                    tvText.setText("很遗憾未中奖");
                    message = new Message();
                    message.what = 0;
                    isWon = false;
                    mHandler.sendMessageDelayed(message, 1500);
                    break;
            }
        }
    };

}

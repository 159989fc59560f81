/*
 * Shows a bare ProgressBar as a loading dialog. The showing flag is set by show and cleared by
 * dismiss or onCancel, so one instance can take repeated show and dismiss calls in any order.
 */
package com.vellatra.credit.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** 加载弹窗: 同一实例可反复 show/dismiss, 已显示时 show 不再添加, 未显示时 dismiss 不做事 */
public class LoadDialog extends DialogFragment {
    private boolean showing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isAdded also blocks a second show while the fragment is still attached.
        if (showing || isAdded()) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        // With no fragment manager, only the flag is reset. dismissAllowingStateLoss lets the
        // dismiss go through even after state has been saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    // 忽略已销毁的旧弹窗迟到的关闭消息
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as a back press, does not pass through dismiss, so the flag is cleared
        // here to let the next show proceed.
        showing = false;
    }
}

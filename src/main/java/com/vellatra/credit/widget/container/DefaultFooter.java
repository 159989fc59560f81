/*
 * Shows only the centered state text with 20 dp padding, using the load-more texts from the footer
 * base.
 */
package com.vellatra.credit.widget.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 默认底部：一行状态文字
 */
public class DefaultFooter extends BaseFooter {
    private final Context context;

    public DefaultFooter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        return plainView(context);
    }
}

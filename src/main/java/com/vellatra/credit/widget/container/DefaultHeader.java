/*
 * Shows only the centered state text with 20 dp padding, using the refresh texts of the header
 * base.
 */
package com.vellatra.credit.widget.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 默认头部：一行状态文字
 */
public class DefaultHeader extends BaseHeader {
    private final Context context;

    public DefaultHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        return plainView(context);
    }
}

/*
 * Builds a header column with a 36 dp logo drawn from the given image or color resource, above an
 * optional line of state text, centered with 12 dp padding above and below.
 */
package com.vellatra.credit.widget.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 带标志图的头部：标志（图片或颜色资源）下面一行状态文字
 */
public class AliHeader extends BaseHeader {
    private final Context context;
    private final int logoRes;
    private final boolean showText;

    public AliHeader(Context context, int logoRes, boolean showText) {
        this.context = context;
        this.logoRes = logoRes;
        this.showText = showText;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Density turns dp into pixels: the 36 dp logo is 72 px at density 2.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(0, (int) (12 * d), 0, (int) (12 * d));
        View logo = new View(context);
        logo.setBackgroundResource(logoRes);
        root.addView(logo, new LinearLayout.LayoutParams((int) (36 * d), (int) (36 * d)));
        // Without the text, tvState is never created, so the base class state callbacks find null
        // and change nothing.
        if (showText) {
            root.addView(makeText(context));
        }
        return root;
    }
}

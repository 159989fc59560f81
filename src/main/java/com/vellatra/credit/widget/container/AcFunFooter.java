/*
 * Builds a footer row: a 24 dp square filled from the given image or color resource, an 8 dp gap,
 * then the shared state text, all centered with 16 dp padding above and below; the text then
 * follows the drag state through the base class callbacks.
 */
package com.vellatra.credit.widget.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 带图片的底部：图片（图片或颜色资源）右边一行状态文字
 */
public class AcFunFooter extends BaseFooter {
    private final Context context;
    private final int imgRes;

    public AcFunFooter(Context context, int imgRes) {
        this.context = context;
        this.imgRes = imgRes;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Sizes are dp times screen density; at density 2 the box is 48 px, the gap 16 px and each
        // vertical padding 32 px.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.setPadding(0, (int) (16 * d), 0, (int) (16 * d));
        View img = new View(context);
        img.setBackgroundResource(imgRes);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d));
        lp.rightMargin = (int) (8 * d);
        root.addView(img, lp);
        root.addView(makeText(context));
        return root;
    }
}

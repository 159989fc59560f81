/*
 * A page transform that fades pages by their distance from the centre and slides them vertically.
 */
package com.vellatra.credit.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 竖直滑入滑出并渐隐的翻页效果
 */
public class MJNPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else {
            // translationX cancels the pager's horizontal shift. At position 0.5 a page sits half
            // a height lower, at half alpha.
            page.setAlpha(1 - Math.abs(position));
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }
}

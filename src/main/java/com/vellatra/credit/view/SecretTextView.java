/*
 * A TextView that fades its text in or out character by character. prepare caches the text and one
 * random delay per character. show rebuilds a colored span for each character at a given progress.
 * toggle drives show from an animator, while setIsVisible jumps straight to the end state. Both
 * call prepare first because show reads text and delays.
 */
package com.vellatra.credit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * 文字逐字随机淡入/淡出的 TextView
 */
public class SecretTextView extends TextView {
    private int duration = 2500;
    private boolean isVisible = true;
    private CharSequence text;
    private float[] delays;

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        prepare();
        show(isVisible ? 1f : 0f);
    }

    /** 在显示与隐藏之间切换，逐字渐变 */
    public void toggle() {
        prepare();
        final boolean in = !isVisible;
        isVisible = in;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            show(in ? f : 1 - f);
        });
        animator.start();
    }

    private void prepare() {
        // The text is captured only on the first call, because show later replaces the displayed
        // text with spans.
        if (text == null) text = getText().toString();
        if (delays == null || delays.length != text.length()) {
            Random random = new Random();
            delays = new float[text.length()];
            // Delays lie in [0, 0.5), so each character's fade takes half the progress range and
            // finishes before p reaches 1.
            for (int i = 0; i < delays.length; i++) delays[i] = random.nextFloat() / 2;
        }
    }

    /** 进度 p 下每个字符的透明度：从各自的随机起点在半程内由 0 变到 1 */
    private void show(float p) {
        int color = getCurrentTextColor();
        SpannableString s = new SpannableString(text);
        for (int i = 0; i < text.length(); i++) {
            // Example: with delay 0.2 at p = 0.45, alpha is (0.45 - 0.2) * 2 = 0.5, which is half
            // the text color's alpha.
            float alpha = Math.max(0f, Math.min(1f, (p - delays[i]) * 2));
            int c = Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
            s.setSpan(new ForegroundColorSpan(c), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(s);
    }
}

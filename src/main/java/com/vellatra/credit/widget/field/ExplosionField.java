/*
 * A full-window transparent view that explode fills with particles: it shrinks and fades the
 * target, snapshots its pixels, samples a 15 by 15 grid of colors, and animates those particles
 * for one second along a thrown, falling path while they fade. Each call owns its own particle
 * group and animator, which remove themselves when done; clear cancels all of them and empties the
 * field.
 */
package com.vellatra.credit.widget.field;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 爆炸效果：盖在窗口上的透明层，把View缩小隐去，并把它的像素画成四散下落、渐隐的粒子
 */
public class ExplosionField extends View {
    private static final int GRID = 15;
    private final List<Particle> particles = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    private static class Particle {
        float x0, y0, vx, vy, radius, t;
        int color;
    }

    public ExplosionField(Context context) {
        super(context);
    }

    /**
     * Added to the decor view over all content, so particles can be drawn anywhere on the window.
     */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        int w = view.getWidth(), h = view.getHeight();
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150).start();
        // The shrink still runs for a zero-sized view; only the snapshot, which needs a nonzero
        // bitmap, is skipped.
        if (w == 0 || h == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] at = new int[2], self = new int[2];
        view.getLocationOnScreen(at);
        getLocationOnScreen(self);
        final List<Particle> group = new ArrayList<>();
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                // Samples the center of each cell, always inside the bitmap: for width 300 the x
                // positions are 10, 30, ... 290.
                int px = (int) ((i + 0.5f) * w / GRID), py = (int) ((j + 0.5f) * h / GRID);
                Particle p = new Particle();
                p.color = bitmap.getPixel(px, py);
                // Fully transparent samples make no particle.
                if (Color.alpha(p.color) == 0) continue;
                // Converts from screen coordinates to this field's own.
                p.x0 = at[0] - self[0] + px;
                p.y0 = at[1] - self[1] + py;
                // vx spans -w to w and vy spans -2.4h to 0.6h, so most particles start upward.
                p.vx = (random.nextFloat() - 0.5f) * w * 2;
                p.vy = (random.nextFloat() - 0.8f) * h * 3;
                // For a 300x150 view the radius is 300 / 15 / 2 + 1 = 11.
                p.radius = Math.max(w, h) / (float) GRID / 2 + 1;
                group.add(p);
            }
        }
        bitmap.recycle();
        particles.addAll(group);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(a -> {
            float t = a.getAnimatedFraction();
            for (Particle p : group) p.t = t;
            if (t >= 1f) {
                // At the end the group leaves the shared lists, so finished explosions stop
                // drawing.
                particles.removeAll(group);
                animators.remove(animator);
            }
            invalidate();
        });
        animators.add(animator);
        animator.start();
    }

    public void clear() {
        for (ValueAnimator a : new ArrayList<>(animators)) a.cancel();
        animators.clear();
        particles.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gravity is twice the field height per squared unit of t: by the end a particle has
        // dropped one extra field height beyond its straight path, while its alpha falls linearly
        // to zero.
        float g = getHeight() * 2f;
        for (Particle p : particles) {
            paint.setColor(p.color);
            paint.setAlpha((int) (Color.alpha(p.color) * (1 - p.t)));
            canvas.drawCircle(p.x0 + p.vx * p.t, p.y0 + p.vy * p.t + g * p.t * p.t / 2, p.radius, paint);
        }
    }
}

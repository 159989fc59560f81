/*
 * A pull-to-refresh container with one content child and with header and footer views placed just
 * outside its bounds. Drags scroll the whole group by offset, and moveTo tells the handler when
 * the drag crosses its limit height. On release, release either settles at that limit, sets busy
 * and calls the listener, or springs back to 0. onFinishFreshAndLoad clears busy and springs back.
 */
package com.vellatra.credit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新、上拉加载容器：一个内容子View，头部在上、底部在下，随拖动移动
 */
public class SpringView extends ViewGroup {

    public enum Type {OVERLAP, FOLLOW}

    /**
     * Sets which directions may be pulled. canPull checks this along with whether the content can
     * still scroll.
     */
    public enum Give {BOTH, TOP, BOTTOM, NONE}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /** 头部与底部实现的接口 */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        /**
         * This is the distance a drag must reach to trigger the action. release also parks the
         * view at this height while busy.
         */
        int getDragLimitHeight(View rootView);

        void onLimitDes(View rootView, boolean beyond);

        void onStartAnim();

        void onFinishAnim();
    }

    private Type type = Type.FOLLOW;
    private Give give = Give.BOTH;
    private OnFreshListener listener;
    private DragHander header, footer;
    private View content, headerView, footerView;
    private final int touchSlop;
    private float downY, lastY;
    private int offset;          // >0 下拉，<0 上拉
    /**
     * dragging means a pull gesture is running. busy means a refresh or load is running and new
     * pulls are refused. beyond is the last limit state reported, so onLimitDes fires only on a
     * change.
     */
    private boolean dragging, busy, beyond;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child becomes the content. setHeader and setFooter append their views
        // after it.
        content = getChildAt(0);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        if (headerView != null) removeView(headerView);
        this.header = header;
        headerView = header.getView(LayoutInflater.from(getContext()), this);
        addView(headerView);
    }

    public void setFooter(DragHander footer) {
        if (footerView != null) removeView(footerView);
        this.footer = footer;
        footerView = footer.getView(LayoutInflater.from(getContext()), this);
        addView(footerView);
    }

    /** 刷新或加载完成，回弹 */
    public void onFinishFreshAndLoad() {
        // onFinishAnim is sent only if a refresh or load was running, and the sign of offset picks
        // the handler.
        if (busy) {
            busy = false;
            if (offset > 0 && header != null) header.onFinishAnim();
            if (offset < 0 && footer != null) footer.onFinishAnim();
        }
        // During a drag the spring back is skipped, and release handles the position when the
        // finger lifts.
        if (!dragging) springTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Content gets exactly the measured height. Header and footer take their natural
            // height, which onLayout uses to place them outside the bounds.
            int hs = child == content ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null) content.layout(0, 0, w, h);
        if (headerView != null) headerView.layout(0, -headerView.getMeasuredHeight(), w, 0);
        if (footerView != null) footerView.layout(0, h, w, h + footerView.getMeasuredHeight());
    }

    /**
     * A pull down needs a header, a Give that allows the top, and content already at its top. A
     * pull up mirrors this for the footer.
     */
    private boolean canPull(boolean down) {
        if (down) {
            return header != null && (give == Give.BOTH || give == Give.TOP)
                    && (content == null || !content.canScrollVertically(-1));
        }
        return footer != null && (give == Give.BOTH || give == Give.BOTTOM)
                && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The gesture is taken from the child only after it moves past touchSlop in a
                // pullable direction while not busy. lastY restarts here so the jump past the slop
                // is not applied.
                if (!busy && Math.abs(dy) > touchSlop && canPull(dy > 0)) {
                    dragging = true;
                    lastY = ev.getY();
                    stopAnim();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (busy || Math.abs(dy) <= touchSlop || !canPull(dy > 0)) return true;
                    dragging = true;
                    lastY = ev.getY();
                    stopAnim();
                }
                // Finger movement is halved for resistance: a 40 px move changes offset by 20.
                int next = offset + (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                // A step that would jump across zero lands exactly on 0 instead.
                if (offset > 0 && next < 0 || offset < 0 && next > 0) next = 0;
                moveTo(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(int y) {
        offset = y;
        // The scroll uses the opposite sign, so a positive pull shows the header above the top
        // edge.
        scrollTo(0, -y);
        DragHander h = y > 0 ? header : y < 0 ? footer : null;
        View v = y > 0 ? headerView : footerView;
        if (h != null) {
            // Example: with limit 120 and y 130, over is true. The handler is told only if beyond
            // was false.
            boolean over = Math.abs(y) >= h.getDragLimitHeight(v);
            if (over != beyond) {
                beyond = over;
                h.onLimitDes(v, over);
            }
        }
    }

    private void release() {
        beyond = false;
        // A release past the header limit parks at that limit, sets busy to refuse new pulls, and
        // starts the header animation before onRefresh. Pulling up past the footer limit mirrors
        // this with onLoadmore.
        if (offset > 0 && offset >= header.getDragLimitHeight(headerView)) {
            busy = true;
            springTo(header.getDragLimitHeight(headerView));
            header.onStartAnim();
            if (listener != null) listener.onRefresh();
        } else if (offset < 0 && -offset >= footer.getDragLimitHeight(footerView)) {
            busy = true;
            springTo(-footer.getDragLimitHeight(footerView));
            footer.onStartAnim();
            if (listener != null) listener.onLoadmore();
        } else {
            springTo(0);
        }
    }

    private void springTo(int y) {
        stopAnim();
        if (offset == y) return;
        animator = ValueAnimator.ofInt(offset, y);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            // Springing writes offset directly rather than through moveTo, so no limit callbacks
            // fire during the animation.
            offset = (int) a.getAnimatedValue();
            scrollTo(0, -offset);
        });
        animator.start();
    }

    private void stopAnim() {
        if (animator != null) animator.cancel();
        animator = null;
    }
}

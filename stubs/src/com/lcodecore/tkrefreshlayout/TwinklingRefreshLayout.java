/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): a layout that
 * holds a scrolling list and adds load-more at its bottom. When load-more is on and the list has
 * reached its end (scrolled there with auto load-more, or dragged up past it), the bottom view
 * shows and the listener's onLoadMore runs; finishLoadmore hides the bottom view again. This
 * stand-in has no pull-down header, which the app always switches off.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.footer.BallPulseView;

public class TwinklingRefreshLayout extends FrameLayout {

    private boolean enableLoadmore = true;
    private boolean autoLoadMore = false;
    private boolean loading = false;
    private View content;
    private View bottomView;
    private RefreshListenerAdapter listener;
    private float downY;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Pull-down refresh: there is no header in this stand-in, so nothing changes.
     */
    public void setEnableRefresh(boolean enable) {
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * When on, reaching the end of the list by scrolling loads more without a drag.
     */
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setBottomView(View view) {
        bottomView = view;
        view.setVisibility(loading ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishLoadmore() {
        loading = false;
        if (bottomView != null) bottomView.setVisibility(GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content != null || child == bottomView) return;
        // The first child is the list: each of its scrolls checks whether its end is reached.
        content = child;
        content.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (autoLoadMore && v.canScrollVertically(-1) && !v.canScrollVertically(1)) startLoadMore();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && content != null
                && downY - ev.getY() > touchSlop && !content.canScrollVertically(1)) {
            // Dragged up at the end of the list.
            startLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startLoadMore() {
        if (!enableLoadmore || loading || listener == null) return;
        loading = true;
        if (bottomView == null) setBottomView(new BallPulseView(getContext()));
        bottomView.setVisibility(VISIBLE);
        listener.onLoadMore(this);
    }
}

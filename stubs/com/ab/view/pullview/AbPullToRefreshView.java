/*
 * Stand-in for AndBase's AbPullToRefreshView (not served): a vertical LinearLayout that wraps a
 * list. Pulling down while the list is at its top starts a header refresh; pulling up while it is
 * at its bottom starts a footer load (when load-more is on). A line of text above or below the
 * list shows while one runs, until the screen calls onHeaderRefreshFinish / onFooterLoadFinish.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private OnHeaderRefreshListener headerListener;
    private OnFooterLoadListener footerListener;
    private boolean loadMoreEnable = true;
    private boolean busy;
    private float downY;
    private final int slop;
    private final TextView header;
    private final TextView footer;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = line(context, "正在刷新...");
        footer = line(context, "正在加载...");
    }

    private TextView line(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 20, 0, 20);
        t.setVisibility(GONE);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
        headerListener = l;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener l) {
        footerListener = l;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** The wrapped list (the first child that is not the header or footer line). */
    private View list() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != header && c != footer) return c;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !busy) {
            float dy = e.getY() - downY;
            View list = list();
            if (dy > slop && (list == null || !list.canScrollVertically(-1))) return true;
            if (dy < -slop && loadMoreEnable && (list == null || !list.canScrollVertically(1))) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && !busy) {
            float dy = e.getY() - downY;
            if (dy > slop) {
                headerRefreshing();
            } else if (dy < -slop && loadMoreEnable) {
                footerLoading();
            }
        }
        return true;
    }

    /** Starts a header refresh as if pulled down. */
    public void headerRefreshing() {
        busy = true;
        header.setVisibility(VISIBLE);
        if (headerListener != null) headerListener.onHeaderRefresh(this);
    }

    private void footerLoading() {
        busy = true;
        footer.setVisibility(VISIBLE);
        if (footerListener != null) footerListener.onFooterLoad(this);
    }

    public void onHeaderRefreshFinish() {
        busy = false;
        header.setVisibility(GONE);
    }

    public void onFooterLoadFinish() {
        busy = false;
        footer.setVisibility(GONE);
    }
}

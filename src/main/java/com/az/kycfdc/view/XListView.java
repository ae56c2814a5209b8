/*
 * Follows the finger in onTouchEvent. While the list is at its top, a pull opens a header whose
 * content height is set by hand, and the release either starts a refresh or closes the header.
 * While the last item shows, upward movement is summed, and more than 50 px on release starts a
 * load. The refreshing and loading flags stop a second refresh, or a second load, until the owner
 * calls the matching stop method. A load also waits while a refresh runs. The footer joins the
 * list on the first setAdapter.
 */
package com.az.kycfdc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the list down from its
 * top past the header's height and letting go calls {@link IXListViewListener#onRefresh()};
 * pulling it up past its end, or tapping the footer, calls {@link IXListViewListener#onLoadMore()}
 * (when {@link #setPullLoadEnable} is on). The owner ends either with {@link #stopRefresh()} /
 * {@link #stopLoadMore()}.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Each pull moves the header by the finger's movement divided by this, so a 90 px drag opens
     * it 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Total upward drag, in pixels, that must be passed at the list's end before release starts a
     * load.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener listener;
    private LinearLayout header, headerContent;
    private TextView headerText, headerTime;
    private TextView footer;
    /**
     * 60 dp in pixels. A pull must open the header past this to refresh, and a running refresh
     * holds the header at this height.
     */
    private final int headerHeight;
    /**
     * -1 means no last position. onTouchEvent then takes the event's own position, and every
     * release or cancel sets it back to -1.
     */
    private float lastY = -1;
    /**
     * Upward drag summed over one gesture while the last item is visible; it is reset on down and
     * on release.
     */
    private int footerPull;
    private boolean refreshing, loading, pullLoadEnable, footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The list sizes a header to its content, so the header holds a content view whose height is set.
        header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerTime = new TextView(context);
        headerContent.addView(headerText);
        headerContent.addView(headerTime);
        // The content starts at height 0, so the header takes no room until it is pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header cannot be chosen as a list item.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The flag stops later setAdapter calls from adding the footer a second time.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Turning this off hides the footer, and startLoadMore checks the same flag, so an upward
        // pull cannot start a load either.
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText(enable ? "查看更多" : "");
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // Acts only while a refresh runs; a call without one changes nothing.
            setHeaderHeight(0);
            headerText.setText("下拉刷新");
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setText(pullLoadEnable ? "查看更多" : "");
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
    }

    private void setHeaderHeight(int height) {
        // An upward drag can make the height negative; it is clamped to 0.
        headerContent.getLayoutParams().height = Math.max(height, 0);
        headerContent.requestLayout();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || refreshing) return;
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An event that arrives with no last position, the first one or one after a release,
        // starts from its own position, so its delta is 0.
        if (lastY == -1) lastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContent.getLayoutParams().height;
                // Runs only when the list is at its top and the header is already open or the
                // finger moves down. An upward move with the header closed falls through to normal
                // scrolling. For example, an open height of 40 plus a delta of 36 gives 40 +
                // 36/1.8 = 60.
                if (!refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
                    // The label changes once the open height passes headerHeight, the point at
                    // which letting go will refresh.
                    headerText.setText(headerContent.getLayoutParams().height > headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Pins the list to its top while the header grows, and returning true keeps
                    // the list from scrolling at the same time.
                    setSelection(0);
                    return true;
                }
                // deltaY is negative for an upward move, so subtracting it adds distance. Moves of
                // -30 and -25 sum to 55, which is over 50.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    footerPull -= deltaY;
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                lastY = -1;
                // Released past the threshold: the header is held at headerHeight and onRefresh is
                // called. Otherwise the header closes, unless a refresh is already holding it
                // open.
                if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerText.setText("正在刷新...");
                    if (listener != null) listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                // This check runs even just after a refresh starts, but startLoadMore refuses
                // while refreshing is true.
                if (footerPull > PULL_LOAD_MORE_DELTA) startLoadMore();
                footerPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}

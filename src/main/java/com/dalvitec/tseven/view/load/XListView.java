/*
 * A ListView with pull-to-refresh: a header row of zero height grows as the user drags down at the
 * top of the list, and releasing past 60dp starts a refresh and reports it to the listener. Move
 * events resize the header; any other touch action settles it, and stopRefresh collapses it once
 * the caller's refresh is done. Separately, when scrolling stops with the last item visible and
 * both load flags are set, onLoadMore is called.
 */
package com.dalvitec.tseven.view.load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：第0行是刷新头，数据从第1行开始
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks for the owner: onRefresh when a pull is released past the threshold, onLoadMore
     * when auto-load reaches the bottom.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90px drag adds 50px of header.
     */
    private static final float PULL_RATE = 1.8f;
    private IXListViewListener mListener;
    private TextView mHeaderText;
    private final int mHeaderHeight;
    /**
     * Pull-refresh is on by default, while load-more needs both mPullLoad and mAutoLoad;
     * mRefreshing blocks new pulls until stopRefresh.
     */
    private boolean mPullRefresh = true, mPullLoad, mAutoLoad, mRefreshing;
    /**
     * Raw screen Y of the previous touch event, used to compute each move's delta.
     */
    private float mLastY = -1;
    private String mRefreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: both the release threshold and the height held while refreshing.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        // The text starts at height 0, so the header row exists but shows nothing; its height is
        // what a pull changes.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header; at position 0 it shifts the data rows to start at 1.
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            // Has no effect unless a refresh is in progress.
            setHeaderHeight(0);
        }
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        // Clamped at 0 so an upward drag cannot produce a negative height.
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Takes over the move only at the top of the list and only when the finger goes
                // down or the header is already open, so an upward drag first shrinks the header
                // before the list scrolls.
                if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (deltaY > 0 || getHeaderHeight() > 0)) {
                    // Example: header at 40px, a 36px move down adds 20px, giving 60px.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATE));
                    // The prompt changes to the release text once the height passes the 60dp
                    // threshold.
                    mHeaderText.setText((getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新")
                            + "  上次刷新：" + mRefreshTime);
                    // Consuming the event keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            default:
                mLastY = -1;
                // Runs on release, cancel and other actions; an open header either commits to a
                // refresh when past 60dp or springs back to 0.
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderText.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // 下拉结束，不是点击某一行
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // The event, possibly turned into a cancel, still reaches ListView so its own touch
        // handling finishes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest with the last position visible, where getCount
        // includes the header row; each such stop calls onLoadMore again.
        if (scrollState == SCROLL_STATE_IDLE && mPullLoad && mAutoLoad && mListener != null
                && getLastVisiblePosition() == getCount() - 1) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

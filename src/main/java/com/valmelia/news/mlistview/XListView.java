/*
 * ListView with a pull-down refresh header, a fixed spacer row under the page's header picture,
 * and a tap-to-load footer. onTouchEvent grows the header while the list is at the top and, on
 * release past mHeaderViewHeight, enters the refreshing state and calls onRefresh; a footer tap
 * enters the loading state and calls onLoadMore. Each state lasts until the owner calls
 * stopRefresh or stopLoadMore, and while it lasts no second request starts.
 */
package com.valmelia.news.mlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmelia.qczl_news.R;

/**
 * 带下拉刷新头、主页头图占位和加载更多尾的列表：
 * 位置 0 是下拉刷新头，位置 1 是头图占位，新闻从位置 2 开始。
 */
public class XListView extends ListView {

    /** 手指移动距离与下拉头高度之比 */
    private static final float OFFSET_RATIO = 1.8f;
    private IXListViewListener mListViewListener;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mHeaderSpace;
    private TextView mFooterHint;
    /** 下拉超过这个高度，松手即刷新 */
    private int mHeaderViewHeight;
    /**
     * Raw screen Y of the previous event, so each move adds only the new distance.
     */
    private float mLastY;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mEnablePullLoad = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = header.findViewById(R.id.xlistview_header_time);
        // Order matters: this header is position 0 and the spacer position 1, which
        // NewListMainFragment.onScroll relies on.
        addHeaderView(header);
        mHeaderSpace = new View(context);
        mHeaderSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.header_height)));
        addHeaderView(mHeaderSpace);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = footer.findViewById(R.id.xlistview_footer_hint);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while paging is disabled, while a load is still running or when no
                // listener is set.
                if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
                    mPullLoading = true;
                    mFooterHint.setText(R.string.xlistview_footer_hint_loading);
                    mListViewListener.onLoadMore();
                }
            }
        });
        addFooterView(footer);
        // The footer starts hidden until the owner enables paging.
        setPullLoadEnable(false);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    /** 没有头图的栏目，收起头图占位 */
    public void setNoHeader() {
        mHeaderSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        // Collapses the header; this is also the only way out of the refreshing state, during
        // which touches don't resize it.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Height before this event is handled, so the release check uses the size reached by the
        // last move.
        int height = mHeaderContent.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // Finger travel is divided by OFFSET_RATIO: a 90 px drag opens the header by
                    // 50 px; dragging up shrinks it, never below 0.
                    setHeaderHeight(Math.max(0, height + (int) (deltaY / OFFSET_RATIO)));
                    // Consumed so the list doesn't scroll while the header is being resized.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past the threshold the header snaps to exactly mHeaderViewHeight and stays open
                // during the refresh; with a 100 px threshold, releasing at 101 refreshes and at
                // 100 collapses.
                if (!mPullRefreshing && height > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                    setHeaderHeight(mHeaderViewHeight);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

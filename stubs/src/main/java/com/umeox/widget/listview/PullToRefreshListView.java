/* Stand-in for the pull-to-refresh list library com.umeox.widget.listview: a small replacement written for this app from its callers; not the original. */
package com.umeox.widget.listview;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh wrapper around a ListView. With scroll loading on, a footer is shown and the
 * listener's onPullUpToRefresh is called when the last data row comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
        implements AbsListView.OnScrollListener {

    private final ListView mListView;
    private final TextView mFooter;
    private boolean mFooterAdded;

    public PullToRefreshListView(Context context) {
        super(context);
        mListView = new ListView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(pad, pad, pad, pad);
        setRefreshableView(mListView);
        mListView.setOnScrollListener(this);
        onLoadStateChanged();
    }

    @Override
    protected boolean isReadyForPullDown() {
        if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    protected void onLoadStateChanged() {
        if (isScrollLoadEnabled() && !mFooterAdded) {
            mListView.addFooterView(mFooter, null, false);
            mFooterAdded = true;
        } else if (!isScrollLoadEnabled() && mFooterAdded) {
            mListView.removeFooterView(mFooter);
            mFooterAdded = false;
        }
        mFooter.setText(hasMoreData() ? "正在加载..." : "没有更多数据了");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoadMore(view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        checkLoadMore(firstVisible, visibleCount, totalCount);
    }

    /** Starts a load-more when the last data row (before the footer) is visible. */
    private void checkLoadMore(int firstVisible, int visibleCount, int totalCount) {
        ListAdapter adapter = mListView.getAdapter();
        int footers = mListView.getFooterViewsCount();
        int rows = adapter == null ? 0 : totalCount - footers - mListView.getHeaderViewsCount();
        if (isScrollLoadEnabled() && hasMoreData() && !isPullUpLoading() && rows > 0
                && firstVisible + visibleCount >= totalCount - footers) {
            startPullUpLoad();
        }
    }
}

/* Stand-in for the pull-to-refresh list library com.umeox.widget.listview: a small replacement written for this app from its callers; not the original. */
package com.umeox.widget.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout holding a refresh header above a refreshable view. Dragging down while the
 * content is at its top, past a threshold, and releasing starts a pull-down refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Receives refresh (pull-down) and load-more (pull-up / scroll) requests. */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout mHeader;
    private final TextView mHintView;
    private final TextView mLabelView;
    private final float mThreshold;
    private final int mTouchSlop;
    private T mRefreshableView;
    private OnRefreshListener<T> mListener;
    private boolean mScrollLoadEnabled;
    private boolean mHasMoreData = true;
    private boolean mPullDownRefreshing;
    private boolean mPullUpLoading;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mThreshold = 60 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (10 * density);
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(pad, pad, pad, pad);
        mHintView = new TextView(context);
        mLabelView = new TextView(context);
        mLabelView.setVisibility(GONE);
        mHeader.addView(mHintView);
        mHeader.addView(mLabelView);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called once by the subclass constructor: places the content below the header. */
    protected void setRefreshableView(T view) {
        mRefreshableView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
    }

    /** True when the content shows its very top, so a downward drag means "refresh". */
    protected abstract boolean isReadyForPullDown();

    /** Hook for subclasses: load-more state (hasMoreData, loading, scroll load) changed. */
    protected void onLoadStateChanged() {
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /** This replacement has no pull-up gesture, so there is nothing to turn on or off. */
    public void setPullLoadEnabled(boolean enabled) {
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
        onLoadStateChanged();
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        onLoadStateChanged();
    }

    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    protected boolean isPullUpLoading() {
        return mPullUpLoading;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLabelView.setText("最后更新时间: " + label);
        mLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public void onPullDownRefreshComplete() {
        mPullDownRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        mPullUpLoading = false;
        onLoadStateChanged();
    }

    /** Starts a pull-down refresh after delayMillis (smoothScroll is ignored). */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        mHandler.postDelayed(this::startPullDownRefresh, delayMillis);
    }

    private void startPullDownRefresh() {
        if (mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = true;
        mHintView.setText("正在刷新...");
        mHeader.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    /** Marks a load-more as running and asks the listener on the next main-loop turn. */
    protected void startPullUpLoad() {
        if (mPullUpLoading || !mHasMoreData) {
            return;
        }
        mPullUpLoading = true;
        onLoadStateChanged();
        // Posted: this may run inside the list's layout pass, where adapter changes are not laid out.
        mHandler.post(() -> {
            if (mPullUpLoading && mListener != null) {
                mListener.onPullUpToRefresh(this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && !mPullDownRefreshing && dy > mTouchSlop && isReadyForPullDown()) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    mHeader.setVisibility(VISIBLE);
                }
                if (mPulling) {
                    mHintView.setText(dy >= mThreshold ? "松开后刷新" : "下拉可以刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mThreshold) {
                        startPullDownRefresh();
                    } else if (!mPullDownRefreshing) {
                        mHeader.setVisibility(GONE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

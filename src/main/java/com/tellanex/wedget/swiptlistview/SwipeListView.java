/*
 * Registers itself as the ListView's scroll listener and passes events on to any listener set from
 * outside. During a user scroll, checkBottom calls the bottom listener when the last row is
 * visible, hasMore is true and no earlier call is still open. isOnBottomLoading is set just before
 * that call and cleared only by onBottomComplete; it alone stops repeated calls.
 */
package com.tellanex.wedget.swiptlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The screens' paged list. While it has more (setHasMore(true)), a user scroll that shows its last
 * row calls the bottom listener once; the next call waits for onBottomComplete(). A scroll
 * listener set from outside still gets every scroll.
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {
	private boolean hasMore = false;
	private boolean isOnBottomLoading = false;
	private View.OnClickListener onBottomListener;
	private OnScrollListener onScrollListener;
	private int scrollState = SCROLL_STATE_IDLE;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is needed because the overridden setOnScrollListener only stores the outside
		// listener.
		super.setOnScrollListener(this);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	/**
	 * Called when a page has been handled; the bottom listener may be called again.
	 */
	public void onBottomComplete() {
		isOnBottomLoading = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState != SCROLL_STATE_IDLE) {
			// A scroll that starts with the last row already visible gets its call here, since the
			// list may not move.
			checkBottom();
		}
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user counts: the layouts after each page also report a scroll.
		if (scrollState != SCROLL_STATE_IDLE) {
			checkBottom();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void checkBottom() {
		int count = getCount();
		if (hasMore && !isOnBottomLoading && onBottomListener != null && count > 0
				&& getLastVisiblePosition() >= count - 1) {
			// Set before the call, so a scroll during a synchronous load makes no second call.
			isOnBottomLoading = true;
			onBottomListener.onClick(this);
		}
	}
}

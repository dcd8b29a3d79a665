// Stand-in for the pull-to-refresh library's PullToRefreshBase, written for this project: a
// SwipeRefreshLayout around one refreshable view; pulling down from the top calls OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

	/** Pulling from the start is the only way this refreshes. */
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public void setMode(Mode mode) {
	}

	public void setOnRefreshListener(final OnRefreshListener<T> listener) {
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(PullToRefreshBase.this);
			}
		});
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}
}

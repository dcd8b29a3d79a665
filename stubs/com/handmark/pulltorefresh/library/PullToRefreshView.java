// Stand-in for the PullToRefreshView widget, written for this project: a LinearLayout around one
// list. The list is put in a SwipeRefreshLayout: pulling down from the top calls the header
// listener (with the spinner); dragging up at the end of the list calls the footer listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private SwipeRefreshLayout swipe;
	private View target;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean footerRefreshing;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		target = getChildAt(0);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		removeView(target);
		swipe = new SwipeRefreshLayout(getContext());
		swipe.addView(target, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(swipe, 0, lp);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (headerListener != null) {
					headerListener.onHeaderRefresh(PullToRefreshView.this);
				} else {
					swipe.setRefreshing(false);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && footerListener != null && !footerRefreshing
				&& downY - ev.getY() > 64 * getResources().getDisplayMetrics().density
				&& !target.canScrollVertically(1)) {
			footerRefreshing = true;
			downY = Float.NaN; // once per gesture
			footerListener.onFooterRefresh(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		swipe.setRefreshing(false);
	}

	/** The "last updated" text has no place to show here. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
	}
}

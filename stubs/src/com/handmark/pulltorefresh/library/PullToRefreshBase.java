// A stand-in for the PullToRefresh library's base view (not the real library): a vertical layout
// around one refreshable view. Dragging down while the view is at its top past a threshold (or
// setRefreshing()) calls the refresh listener; onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean enabled = true, refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	/** Shows the pull state: 0 idle, 1 pulling, 2 past the threshold, 3 refreshing. */
	protected abstract void showState(int state);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		enabled = enable;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh as a pull would. */
	public final void setRefreshing() {
		if (refreshing) return;
		refreshing = true;
		showState(3);
		if (listener != null) listener.onRefresh(this);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showState(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = enabled && !refreshing && isReadyForPull() ? ev.getY() : -1;
		}
		return downY >= 0 && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 8;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downY < 0) return false;
		boolean past = ev.getY() - downY > getHeight() / 5f;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			showState(past ? 2 : 1);
			return true;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (past) setRefreshing(); else showState(0);
			return true;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			showState(0);
			return true;
		}
		return true;
	}
}

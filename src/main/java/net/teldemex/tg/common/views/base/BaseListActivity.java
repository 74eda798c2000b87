package net.teldemex.tg.common.views.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.teldemex.tg.BaseActivity;

import org.apache.http.NameValuePair;

/**
 * A screen around one pull-to-refresh list. Subclasses set their content and hand the pull list
 * to setPullListView before calling super.onCreate; listView is ready after it.
 */
public abstract class BaseListActivity extends BaseActivity {

	protected ListView listView;

	/** True while a load started by a pull or a first load is running. */
	protected boolean refreshing;

	private PullToRefreshListView pullListView;

	/** A load is in flight; further triggers are ignored until onLoadFinished. */
	private boolean loading;

	protected void setPullListView(View view) {
		pullListView = (PullToRefreshListView) view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = pullListView.getRefreshableView();
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (loading) {
					pullListView.onRefreshComplete();
					return;
				}
				clearListData();
				loadData(true, null);
			}
		});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	protected void bindListAdapter(ListAdapter adapter) {
		pullListView.setAdapter(adapter);
	}

	/**
	 * Starts a load: refresh replaces the list, otherwise the page is appended. Ignored while a
	 * load is running, so scrolling at the bottom asks for the next page once.
	 */
	protected void loadData(boolean refresh, List<NameValuePair> params) {
		if (loading) {
			return;
		}
		loading = true;
		refreshing = refresh;
		requestData(params);
	}

	/** Sends the request; the subclass calls onLoadFinished when it has been handled. */
	protected abstract void requestData(List<NameValuePair> params);

	/** Empties the shown list, before a pull-to-refresh reload. */
	protected void clearListData() {
	}

	protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	protected void onLoadFinished() {
		loading = false;
		refreshing = false;
		pullListView.onRefreshComplete();
		hideLoading();
	}
}

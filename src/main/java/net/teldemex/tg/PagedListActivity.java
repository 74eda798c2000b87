package net.teldemex.tg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.BaseDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A list screen filled a page at a time (the next page when the list end shows), each entry in two
 * lines; a tap goes to onItemTap. Used by the prize list and my yungou.
 */
public abstract class PagedListActivity<T> extends BaseActivity {
	protected ArrayList<T> items = new ArrayList<T>();
	protected ListView listView;
	private ArrayAdapter<T> adapter;
	private final int titleRes;
	private final int emptyRes;
	private int page = 0;
	private int pageAll = 1;
	private boolean loading = false;

	protected PagedListActivity(int titleRes, int emptyRes) {
		this.titleRes = titleRes;
		this.emptyRes = emptyRes;
	}

	/** Fills the two lines of an entry. */
	protected abstract void showItem(T item, TextView line1, TextView line2);

	/** Asks the server for one page, off the main thread. */
	protected abstract BaseDataSource fetchPage(List<NameValuePair> params);

	/** Adds the entries of an "ok" page to items and returns the page count. */
	protected abstract int addPage(BaseDataSource result);

	/** A tap on an entry; nothing by default. */
	protected void onItemTap(T item) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_list_layout);
		setTitleText(titleRes);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<T>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				showItem(getItem(position), (TextView) view.findViewById(android.R.id.text1),
						(TextView) view.findViewById(android.R.id.text2));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemTap(items.get(position));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});
		loadNextPage();
	}

	private void loadNextPage() {
		if (loading || page >= pageAll) {
			return;
		}
		loading = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page + 1)));
		new PageTask().execute(params);
	}

	class PageTask extends AsyncTask<List<NameValuePair>, Void, BaseDataSource> {

		@Override
		protected BaseDataSource doInBackground(List<NameValuePair>... params) {
			return fetchPage(params[0]);
		}

		@Override
		protected void onPostExecute(BaseDataSource result) {
			loading = false;
			if (result.code.equals("ok")) {
				page++;
				pageAll = addPage(result);
				adapter.notifyDataSetChanged();
				TextView empty = (TextView) findViewById(R.id.empty);
				empty.setText(emptyRes);
				empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				CommonUtils.showError(PagedListActivity.this, result);
			}
		}
	}
}

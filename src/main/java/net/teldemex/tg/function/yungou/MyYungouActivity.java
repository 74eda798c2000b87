package net.teldemex.tg.function.yungou;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.YungouListDataSource;
import net.teldemex.tg.service.model.Yungou;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user's yungou (one-yuan purchase) entries, a page at a time.
 */
public class MyYungouActivity extends BaseActivity {
	private ArrayList<Yungou> entries = new ArrayList<Yungou>();
	private ArrayAdapter<Yungou> adapter;
	private int page = 0;
	private int pageAll = 1;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_list_layout);
		setTitleText(R.string.yungou_title);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<Yungou>(this, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Yungou yungou = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(yungou.name);
				((TextView) view.findViewById(android.R.id.text2)).setText("￥" + yungou.nowprice + "  "
						+ yungou.realSalesNum + "/" + yungou.totalSalesNum);
				return view;
			}
		};
		listView.setAdapter(adapter);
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
		new YungouListTask().execute(params);
	}

	class YungouListTask extends AsyncTask<List<NameValuePair>, Void, YungouListDataSource> {

		@Override
		protected YungouListDataSource doInBackground(List<NameValuePair>... params) {
			return DataRepository.getInstance(MyYungouActivity.this).fetchYungouList(params[0]);
		}

		@Override
		protected void onPostExecute(YungouListDataSource result) {
			loading = false;
			if (result.code.equals("ok")) {
				page++;
				pageAll = result.yungouList.pageall;
				entries.addAll(result.yungouList.listYungou);
				adapter.notifyDataSetChanged();
				TextView empty = (TextView) findViewById(R.id.empty);
				empty.setText(R.string.yungou_empty);
				empty.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (result.code.equals("server.netover")) {
				CommonUtils.showToast(MyYungouActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				CommonUtils.showToast(MyYungouActivity.this, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
			}
		}
	}
}

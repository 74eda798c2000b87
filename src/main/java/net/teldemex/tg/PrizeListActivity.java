package net.teldemex.tg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.model.Prize;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The prizes the user takes part in, a page at a time (the next page when the list end shows);
 * a prize opens its LotteryResult.
 */
public class PrizeListActivity extends BaseActivity {
	private ArrayList<Prize> prizes = new ArrayList<Prize>();
	private ArrayAdapter<Prize> adapter;
	private int page = 0;
	private int pageAll = 1;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_list_layout);
		setTitleText(R.string.lottery_list_title);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<Prize>(this, android.R.layout.simple_list_item_2, android.R.id.text1, prizes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Prize prize = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(prize.flag);
				((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.lottery_number) + "：" + prize.number);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PrizeListActivity.this, LotteryResult.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT", prizes.get(position));
				startActivity(intent);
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
		new PrizeListTask().execute(params);
	}

	class PrizeListTask extends AsyncTask<List<NameValuePair>, Void, PrizeListDataSource> {

		@Override
		protected PrizeListDataSource doInBackground(List<NameValuePair>... params) {
			return DataRepository.getInstance(PrizeListActivity.this).getPrizeList(params[0]);
		}

		@Override
		protected void onPostExecute(PrizeListDataSource result) {
			loading = false;
			if (result.code.equals("ok")) {
				page++;
				pageAll = result.prizeList.pageall;
				prizes.addAll(result.prizeList.listPrize);
				adapter.notifyDataSetChanged();
				TextView empty = (TextView) findViewById(R.id.empty);
				empty.setText(R.string.lottery_list_empty);
				empty.setVisibility(prizes.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (result.code.equals("server.netover")) {
				CommonUtils.showToast(PrizeListActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				CommonUtils.showToast(PrizeListActivity.this, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
			}
		}
	}
}

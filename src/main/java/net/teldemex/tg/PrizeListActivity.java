/*
 * Gives PagedListActivity the prize list's title, empty text, fetch and row layout. Each page
 * comes from DataRepository.getPrizeList, its prizes are appended, and its pageall becomes the
 * page limit.
 */
package net.teldemex.tg;

import android.content.Intent;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.model.Prize;

import org.apache.http.NameValuePair;

/**
 * The prizes the user takes part in, a page at a time; a prize opens its LotteryResult.
 */
public class PrizeListActivity extends PagedListActivity<Prize> {

	public PrizeListActivity() {
		super(R.string.lottery_list_title, R.string.lottery_list_empty);
	}

	@Override
	protected void onItemTap(Prize prize) {
		Intent intent = new Intent(this, LotteryResult.class);
		// The whole prize goes along as the extra for LotteryResult.
		intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT", prize);
		startActivity(intent);
	}

	@Override
	protected void showItem(Prize prize, TextView line1, TextView line2) {
		line1.setText(prize.flag);
		// The second line is the lottery number label, a full-width colon, then the prize's
		// number.
		line2.setText(getString(R.string.lottery_number) + "：" + prize.number);
	}

	@Override
	protected BaseDataSource fetchPage(List<NameValuePair> params) {
		return DataRepository.getInstance(this).getPrizeList(params);
	}

	@Override
	protected int addPage(BaseDataSource result) {
		// The cast expects getPrizeList's answer to be a PrizeListDataSource.
		PrizeListDataSource source = (PrizeListDataSource) result;
		items.addAll(source.prizeList.listPrize);
		return source.prizeList.pageall;
	}
}

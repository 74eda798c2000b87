/*
 * Lists the user's yungou entries a page at a time and, on a tap, fetches that entry's draw result
 * and shows it in a dialog. fetchPage and addPage override PagedListActivity's paging hooks: one
 * requests a page with the given parameters, the other appends the decoded entries to the
 * inherited items list. onItemTap starts ResultTask, which queries by the tapped id off the main
 * thread and builds the dialog in onPostExecute.
 */
package net.teldemex.tg.function.yungou;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.PagedListActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.YungouListDataSource;
import net.teldemex.tg.service.datasource.YungouResultDataSource;
import net.teldemex.tg.service.model.Yungou;
import net.teldemex.tg.service.model.YungouResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user's yungou (one-yuan purchase) entries, a page at a time; a tap shows that yungou's result.
 */
public class MyYungouActivity extends PagedListActivity<Yungou> {

	public MyYungouActivity() {
		// Passes the title and empty-list string resources to the paging base class.
		super(R.string.yungou_title, R.string.yungou_empty);
	}

	@Override
	protected void onItemTap(Yungou yungou) {
		// The entry's id is the only argument, read back in doInBackground as ids[0].
		new ResultTask().execute(yungou.id);
	}

	@Override
	protected void showItem(Yungou yungou, TextView line1, TextView line2) {
		line1.setText(yungou.name);
		// For example, nowprice 1, realSalesNum 120 and totalSalesNum 300 give "￥1  120/300", the
		// sold count over the total.
		line2.setText("￥" + yungou.nowprice + "  " + yungou.realSalesNum + "/" + yungou.totalSalesNum);
	}

	@Override
	protected BaseDataSource fetchPage(List<NameValuePair> params) {
		return DataRepository.getInstance(this).fetchYungouList(params);
	}

	@Override
	protected int addPage(BaseDataSource result) {
		// The cast holds only when fetchYungouList returned a YungouListDataSource.
		YungouListDataSource source = (YungouListDataSource) result;
		items.addAll(source.yungouList.listYungou);
		// Returns pageall, the total page count the server reports, not the number of entries just
		// added.
		return source.yungouList.pageall;
	}

	class ResultTask extends AsyncTask<String, Void, YungouResultDataSource> {

		@Override
		protected YungouResultDataSource doInBackground(String... ids) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", ids[0]));
			// MyYungouActivity.this is needed because inside the task, this is the task itself.
			return DataRepository.getInstance(MyYungouActivity.this).fetchYungouResult(params);
		}

		@Override
		protected void onPostExecute(YungouResultDataSource source) {
			YungouResult result = source.yungouResult;
			// A code other than "ok", or no result object, goes to showError and no dialog is
			// built.
			if (!source.code.equals("ok") || result == null) {
				CommonUtils.showError(MyYungouActivity.this, source);
				return;
			}
			String message = getString(R.string.lottery_number) + "：" + result.number + "\n";
			// An empty username shows only the waiting text, with no winner, phone or outcome
			// line.
			if (result.username.length() == 0) {
				message += getString(R.string.lottery_waiting);
			} else {
				// Only isZhongJiage equal to "1" picks the congratulation line; any other value,
				// null included, picks the not-won line.
				message += getString(R.string.lottery_winner) + "：" + CommonUtils.formatUserName(result.username) + "\n"
						+ getString(R.string.lottery_phone) + "：" + CommonUtils.formatPhone(result.phone) + "\n"
						+ ("1".equals(result.isZhongJiage) ? "恭喜您，你中奖了！" : "您未中奖~_~,谢谢参与");
			}
			// The null listener on the positive button just closes the dialog.
			new AlertDialog.Builder(MyYungouActivity.this).setTitle(result.name).setMessage(message)
					.setPositiveButton("确定", null).show();
		}
	}
}

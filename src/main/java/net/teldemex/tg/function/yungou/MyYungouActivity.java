package net.teldemex.tg.function.yungou;

import android.widget.TextView;

import com.www91woju.www.R;

import java.util.List;

import net.teldemex.tg.PagedListActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.YungouListDataSource;
import net.teldemex.tg.service.model.Yungou;

import org.apache.http.NameValuePair;

/**
 * The user's yungou (one-yuan purchase) entries, a page at a time.
 */
public class MyYungouActivity extends PagedListActivity<Yungou> {

	public MyYungouActivity() {
		super(R.string.yungou_title, R.string.yungou_empty);
	}

	@Override
	protected void showItem(Yungou yungou, TextView line1, TextView line2) {
		line1.setText(yungou.name);
		line2.setText("￥" + yungou.nowprice + "  " + yungou.realSalesNum + "/" + yungou.totalSalesNum);
	}

	@Override
	protected BaseDataSource fetchPage(List<NameValuePair> params) {
		return DataRepository.getInstance(this).fetchYungouList(params);
	}

	@Override
	protected int addPage(BaseDataSource result) {
		YungouListDataSource source = (YungouListDataSource) result;
		items.addAll(source.yungouList.listYungou);
		return source.yungouList.pageall;
	}
}

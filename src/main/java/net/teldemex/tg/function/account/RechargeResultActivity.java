/*
 * Shows the outcome of a recharge from two intent extras: the serialized RechargeOrder under ORDER
 * and the raw payment answer string under ARG1, which PaymentResult parses. The status line shows
 * the success text when the parsed status equals "9000" and otherwise the message carried in the
 * answer; below it come the order number and the amount, formatted with the yuan suffix.
 */
package net.teldemex.tg.function.account;

import android.os.Bundle;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.payment.PaymentResult;
import net.teldemex.tg.service.model.RechargeOrder;

/**
 * 充值结果: the recharge order (ORDER) and what Alipay answered (ARG1).
 */
public class RechargeResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.recharge_result);
		setTitleText("充值结果");
		// Both extras must be present, since the order's fields and the parsed status are read
		// without null checks.
		RechargeOrder order = (RechargeOrder) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
		PaymentResult result = new PaymentResult(getIntent().getStringExtra("net.teldemex.tg.intent.extra.ARG1"));
		((TextView) findViewById(R.id.result)).setText(result.getResultStatus().equals("9000") ? "充值成功"
				: result.getResultMessage());
		((TextView) findViewById(R.id.order_no)).setText(order.orderid);
		((TextView) findViewById(R.id.price)).setText(CommonUtils.formatNumber(order.money) + "元");
	}
}

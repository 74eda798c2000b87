package desire;

import android.webkit.JavascriptInterface;

import net.teldemex.tg.function.order.RefundOrderActivity;

/**
 * The refund page's way back into the app: its script calls demo.closeActivity() when the refund
 * request is sent, which closes the refund screen.
 */
public class RefundBack {

	private final RefundOrderActivity activity;

	public RefundBack(RefundOrderActivity activity) {
		this.activity = activity;
	}

	public Object getObj() {
		return this;
	}

	@JavascriptInterface
	public void closeActivity() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.closeActivity();
			}
		});
	}
}

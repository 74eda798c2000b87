package net.teldemex.tg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.www91woju.www.R;

/**
 * Base of the app's screens: a title bar (back = 4, right button = 5) above the screen's own layout,
 * a back-key hook and a modal busy dialog.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	public static final int NAV_BACK = 4;
	public static final int NAV_RIGHT = 5;

	private TextView titleView;
	private Button rightButton;
	private ProgressBar headerProgressBar;
	private ProgressDialog loadingDialog;

	/**
	 * Puts the layout under the title bar; ends in setContentView once the views exist.
	 */
	public void setContentLayout(int layoutRes) {
		View root = getLayoutInflater().inflate(R.layout.base_title_activity, null);
		ViewGroup content = (ViewGroup) root.findViewById(R.id.base_content);
		getLayoutInflater().inflate(layoutRes, content, true);
		titleView = (TextView) root.findViewById(R.id.base_title_text);
		rightButton = (Button) root.findViewById(R.id.base_title_right);
		headerProgressBar = (ProgressBar) root.findViewById(R.id.base_title_progress);
		View back = root.findViewById(R.id.base_title_back);
		back.setOnClickListener(this);
		// a tab of the main screen has nothing to go back to
		if (getParent() != null)
			back.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		setContentView(root);
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setTitleText(String text) {
		if (titleView != null)
			titleView.setText(text);
	}

	public void setRightButtonText(String text) {
		if (rightButton != null) {
			rightButton.setText(text);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public ProgressBar getHeaderProgressBar() {
		return headerProgressBar;
	}

	/**
	 * Title-bar click: 4 = back, 5 = right button. Back closes the screen unless overridden.
	 */
	protected void onTopNavClick(int id) {
		if (id == NAV_BACK)
			finish();
	}

	/**
	 * Back key; closes the screen unless overridden.
	 */
	protected void onKeyBack(int keyCode) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_title_back) {
			onTopNavClick(NAV_BACK);
		} else if (v.getId() == R.id.base_title_right) {
			onTopNavClick(NAV_RIGHT);
		}
	}

	public void showLoading() {
		showLoading(getString(R.string.loading_wait));
	}

	public void showLoading(String message) {
		hideLoading();
		loadingDialog = ProgressDialog.show(this, null, message);
		loadingDialog.setCancelable(false);
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}
}

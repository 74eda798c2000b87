/*
 * Checks that both fields are filled, then sends them as oldpassword and newpassword through the
 * common DataRepository on a background task. The busy dialog shows while the task runs. On "ok"
 * it shows a toast and closes the screen. Otherwise CommonUtils.showError reports the result and
 * the screen stays open for another try.
 */
package net.teldemex.tg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the password: the old one and the new one go to ApiUrl's updatepassword path.
 */
public class PasswordModifyActivity extends BaseActivity {
	private EditText oldPasswordInput;
	private EditText newPasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.password_modify_layout);
		setTitleText(R.string.password_modify_title);
		oldPasswordInput = (EditText) findViewById(R.id.edit_old_password);
		newPasswordInput = (EditText) findViewById(R.id.edit_new_password);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at click time and not trimmed, so spaces count as content.
				String oldPassword = oldPasswordInput.getText().toString();
				String newPassword = newPasswordInput.getText().toString();
				// If either field is empty, the handler stops here with a toast and sends no
				// request.
				if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
					CommonUtils.showToast(PasswordModifyActivity.this, R.string.password_empty, Toast.LENGTH_SHORT);
					return;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("oldpassword", oldPassword));
				params.add(new BasicNameValuePair("newpassword", newPassword));
				new UpdatePasswordTask().execute(params);
			}
		});
	}

	class UpdatePasswordTask extends AsyncTask<List<NameValuePair>, Void, OnlyResultDataSource> {

		@Override
		protected void onPreExecute() {
			// This runs on the main thread before doInBackground starts, and the dialog cannot be
			// cancelled.
			showLoading(getString(R.string.loading_wait));
		}

		@Override
		protected OnlyResultDataSource doInBackground(List<NameValuePair>... params) {
			// Runs off the main thread; the params list is the one built in the click handler.
			return DataRepository.getInstance(PasswordModifyActivity.this).updatePassword(params[0]);
		}

		@Override
		protected void onPostExecute(OnlyResultDataSource result) {
			// The dialog is hidden before branching so it closes on success and on failure alike.
			hideLoading();
			if (result.code.equals("ok")) {
				CommonUtils.showToast(PasswordModifyActivity.this, R.string.password_modified, Toast.LENGTH_SHORT);
				finish();
			} else {
				CommonUtils.showError(PasswordModifyActivity.this, result);
			}
		}
	}
}

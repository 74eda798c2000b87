/*
 * Binds two check boxes to the default shared preferences and runs the version check on demand.
 * The answer comes back as a NEW_VERSION broadcast. The receiver is registered in onCreate and
 * removed in onDestroy, and it turns a "manual" answer into either a toast or an update dialog.
 * Title-bar clicks still reach BaseActivity through onClick.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.www91woju.www.R;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Version;
import net.teldemex.tg.service.task.VersionCheckTask;

/**
 * Settings (no pictures on mobile data, new-deal push) and the manual version check.
 */
public class MoreActivity extends BaseActivity {

	public static final String SETTING_3G_NO_PIC = "net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC";
	public static final String SETTING_NEWDEAL_PUSH = "net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH";

	private SharedPreferences preferences;

	/**
	 * Created along with the activity so that the same instance can be registered and later
	 * unregistered.
	 */
	private final BroadcastReceiver versionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the answer to this screen's own check is shown.
			if ("manual".equals(intent.getStringExtra("net.teldemex.tg.intent.extra.MODE"))) {
				showVersion((Version) intent.getSerializableExtra("net.teldemex.tg.intent.extra.VERSION"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.more_activity);
		setTitleText(R.string.tab_more);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		bindSetting(R.id.setting_no_pic, SETTING_3G_NO_PIC, false);
		// The defaults differ until the user changes them: the no-pictures setting starts off and
		// push starts on.
		bindSetting(R.id.setting_push, SETTING_NEWDEAL_PUSH, true);
		findViewById(R.id.check_version).setOnClickListener(this);
		registerReceiver(versionReceiver, new IntentFilter("net.teldemex.tg.action.NEW_VERSION"));
	}

	private void bindSetting(int id, final String key, boolean defaultValue) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(preferences.getBoolean(key, defaultValue));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Each change is written at once with apply, which saves it in the background.
				preferences.edit().putBoolean(key, checked).apply();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.check_version) {
			// The receiver acts only on broadcasts whose MODE is "manual", which matches the mode
			// given here.
			new VersionCheckTask(this, "manual").execute();
		} else {
			// Other clicks, such as the title bar's back and right buttons, go to BaseActivity.
			super.onClick(v);
		}
	}

	private void showVersion(final Version version) {
		// A missing version or a missing newest flag counts as up to date, so only newest == false
		// opens the dialog.
		if (version == null || version.newest == null || version.newest) {
			CommonUtils.showToast(this, R.string.version_newest, Toast.LENGTH_SHORT);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.version_found, version.vstring))
				.setMessage(version.changelog)
				.setNegativeButton(R.string.confirm_cancel, null);
		// Without a url, the dialog has only the cancel button.
		if (version.url != null) {
			builder.setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(MoreActivity.this, GeneralWebView.class)
							.putExtra(GeneralWebView.EXTRA_TITLE, getString(R.string.version_update))
							.putExtra(GeneralWebView.EXTRA_URL, version.url));
				}
			});
		}
		builder.show();
	}

	/** As a tab of the main screen, back asks before leaving the app; opened on its own, back closes it. */
	@Override
	protected void onKeyBack(int keyCode) {
		if (getParent() != null) {
			CommonUtils.confirmExit(this);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// This must pair with registerReceiver in onCreate; a receiver left registered leaks the
		// activity.
		unregisterReceiver(versionReceiver);
		super.onDestroy();
	}
}

package net.teldemex.tg.service.store;

import android.content.Context;

import net.teldemex.tg.common.util.TgDatabaseHelper;

/**
 * A store kept in the app's SQLite database.
 */
public class BaseStore {
	protected TgDatabaseHelper dbHelper;

	public BaseStore(Context context) {
		this.dbHelper = new TgDatabaseHelper(context);
	}
}

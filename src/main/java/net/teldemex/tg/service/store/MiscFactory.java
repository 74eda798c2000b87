package net.teldemex.tg.service.store;

import android.content.Context;

/**
 * Holds the context only; api.DataRepository makes one and calls nothing on it.
 */
public class MiscFactory {
	private Context context;

	public MiscFactory(Context context) {
		this.context = context;
	}
}

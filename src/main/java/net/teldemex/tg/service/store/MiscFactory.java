package net.teldemex.tg.service.store;

import android.content.Context;

/**
 * api.DataRepository makes one and calls nothing on it.
 */
public class MiscFactory {

	public MiscFactory(Context context) {
	}
}

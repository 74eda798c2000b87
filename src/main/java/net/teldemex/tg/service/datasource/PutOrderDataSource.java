/*
 * Reads data.order into orderid when data is a map; otherwise orderid stays null.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;

public class PutOrderDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public String orderid;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			HashMap<?, ?> data = (HashMap<?, ?>) map.get("data");
			// The reply key is "order", not "orderid".
			orderid = SessionInfo.valueOrDefault(data.get("order"), (String)null);
		}
	}
}

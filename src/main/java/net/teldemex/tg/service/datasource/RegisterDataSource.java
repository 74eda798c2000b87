/*
 * Reads data.uid into uid when data is a map; otherwise uid stays null.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;

public class RegisterDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public String uid;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			HashMap<?, ?> data = (HashMap<?, ?>) map.get("data");
			// Casting null to String fixes the result type as String.
			uid = SessionInfo.valueOrDefault(data.get("uid"), (String)null);
		}
	}
}

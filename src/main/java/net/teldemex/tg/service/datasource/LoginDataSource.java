/*
 * Reads data.logintime into loginTime when data is a map; otherwise loginTime stays null.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;

public class LoginDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public String loginTime;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			HashMap<?, ?> data = (HashMap<?, ?>) map.get("data");
			// Note the lower-case reply key "logintime".
			loginTime = SessionInfo.valueOrDefault(data.get("logintime"), (String)null);
		}
	}
}

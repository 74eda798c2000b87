package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;

/**
 * A reply whose data is a message: either the data string itself or data.result.
 */
public class OnlyResultDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public String result;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		Object data = map.get("data");
		if (data instanceof HashMap) {
			result = SessionInfo.valueOrDefault(((HashMap<?, ?>) data).get("result"), (String)null);
		} else {
			result = SessionInfo.valueOrDefault(data, (String)null);
		}
	}
}

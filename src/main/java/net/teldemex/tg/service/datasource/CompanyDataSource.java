/*
 * company stays null unless data is a map. When it is, both flags are read with false as the
 * fallback.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Company;

public class CompanyDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Company company;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			HashMap<?, ?> data = (HashMap<?, ?>) map.get("data");
			company = new Company();
			company.closemail = SessionInfo.valueOrDefault(data.get("closemail"), false);
			company.default_cart = SessionInfo.valueOrDefault(data.get("default_cart"), false);
		}
	}
}

package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Consignees;

/**
 * The user's addresses, from data.list; consignees is never null.
 */
public class ConsigneesDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Consignees consignees;

	public ConsigneesDataSource() {
		consignees = new Consignees();
	}

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap && ((HashMap<?, ?>) map.get("data")).get("list") instanceof ArrayList) {
			ArrayList<?> list = (ArrayList<?>) ((HashMap<?, ?>) map.get("data")).get("list");
			for (int i = 0; i < list.size(); i++) {
				consignees.listConsignee.add(map2Consignee((HashMap<?, ?>) list.get(i)));
			}
		}
	}

	private Consignee map2Consignee(HashMap<?, ?> map) {
		Consignee consignee = new Consignee();
		consignee.id = SessionInfo.valueOrDefault(map.get("id"), (String)null);
		consignee.owner = SessionInfo.valueOrDefault(map.get("owner"), (String)null);
		consignee.name = SessionInfo.valueOrDefault(map.get("name"), (String)null);
		consignee.address = SessionInfo.valueOrDefault(map.get("address"), (String)null);
		consignee.phone = SessionInfo.valueOrDefault(map.get("phone"), (String)null);
		consignee.region = SessionInfo.valueOrDefault(map.get("region"), (String)null);
		consignee.zip = SessionInfo.valueOrDefault(map.get("zip"), (String)null);
		consignee.region_loc = SessionInfo.valueOrDefault(map.get("region_loc"), (String)null);
		return consignee;
	}
}

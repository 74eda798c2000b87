/*
 * Parses a paged list of rebate records into rebates. Each "data"."list" element becomes a Rebate
 * through map2Rebate and is appended to listRebate. Then "data"."count" fills total, perpage,
 * pageall, pagenow and paged.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.Rebate;
import net.teldemex.tg.service.model.Rebates;

public class RebatesDataSource extends BaseDataSource {
	
	public Rebates rebates = new Rebates();

	@Override
	protected void parseMap(HashMap<String, Object> map) {

		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");
			// An empty data map leaves rebates untouched.
			if (data == null || data.size() < 1) {
				return;
			}

			if (data.containsKey("list") && data.get("list") instanceof ArrayList) {
				ArrayList list = (ArrayList) data.get("list");
				for (int i = 0; i < list.size(); i++) {
					Rebate rebate = map2Rebate((HashMap) list.get(i));
					if (rebate != null) {
						rebates.listRebate.add(rebate);
					}
				}
			}
			
			if (data.containsKey("count") && data.get("count") instanceof HashMap) {
				HashMap count = (HashMap) data.get("count");

				// A string total such as "20" is parsed to 20; non-numeric text throws
				// NumberFormatException.
				if (count.get("total") instanceof Integer)
					rebates.total = (Integer) count.get("total");
				else
					rebates.total = Integer.parseInt((String) count.get("total"));

				rebates.perpage = (Integer) count.get("perpage");
				rebates.pageall = (Integer) count.get("pageall");
				rebates.pagenow = (Integer) count.get("pagenow");
				rebates.paged = (Boolean) count.get("paged");

			}
		}
	}
	
	
	private Rebate map2Rebate(HashMap<String, Object> hashMap) {
		Rebate rebate = new Rebate();
		rebate.id = (String) hashMap.get("id");
		rebate.uname = (String) hashMap.get("uid");
		rebate.uname = (String) hashMap.get("uname");
		// The amounts are kept as the received strings with no parsing, and an absent key gives
		// null.
		rebate.deal_money = (String) hashMap.get("deal_money");
		rebate.salary_pre = (String) hashMap.get("salary_pre");
		rebate.salary_money = (String) hashMap.get("salary_money");
		rebate.type = (String) hashMap.get("type");

		rebate.addtime = (String) hashMap.get("addtime");

		return rebate;
	}
}

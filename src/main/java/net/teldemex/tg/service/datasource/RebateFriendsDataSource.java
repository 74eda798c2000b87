/*
 * Parses a paged list of referred users into rebateFriends. Each element of "data"."list" goes
 * through map2RebateFriend and is appended to listRebate, and "data"."count" supplies the paging
 * figures. The container is created with the instance and only added to, so repeated parses
 * accumulate entries.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.RebateFriend;
import net.teldemex.tg.service.model.RebateFriends;

public class RebateFriendsDataSource extends BaseDataSource implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public RebateFriends rebateFriends = new RebateFriends();

	@Override
	protected void parseMap(HashMap<String, Object> map) {

		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");
			if (data == null || data.size() < 1) {
				return;
			}

			if (data.containsKey("list") && data.get("list") instanceof ArrayList) {
				ArrayList list = (ArrayList) data.get("list");
				for (int i = 0; i < list.size(); i++) {
					// map2RebateFriend always returns an object, so the null check never drops an
					// element.
					RebateFriend rebateFriend = map2RebateFriend((HashMap) list.get(i));
					if (rebateFriend != null) {
						rebateFriends.listRebate.add(rebateFriend);
					}
				}
			}
			
			if (data.containsKey("count") && data.get("count") instanceof HashMap) {
				HashMap count = (HashMap) data.get("count");

				// total is accepted as an Integer or a numeric string, so "7" becomes 7; the other
				// count values are cast directly.
				if (count.get("total") instanceof Integer)
					rebateFriends.total = (Integer) count.get("total");
				else
					rebateFriends.total = Integer.parseInt((String) count.get("total"));

				rebateFriends.perpage = (Integer) count.get("perpage");
				rebateFriends.pageall = (Integer) count.get("pageall");
				rebateFriends.pagenow = (Integer) count.get("pagenow");
				rebateFriends.paged = (Boolean) count.get("paged");

			}
		}
	}
	
	private RebateFriend map2RebateFriend(HashMap<String, Object> hashMap) {
		RebateFriend rebateFriend = new RebateFriend();
		// The money amounts and is_seller stay as the received strings, and an absent key gives
		// null.
		rebateFriend.uid = (String) hashMap.get("uid");
		rebateFriend.uname = (String) hashMap.get("uname");
		rebateFriend.total_money = (String) hashMap.get("total_money");
		rebateFriend.salary_money = (String) hashMap.get("salary_money");

		rebateFriend.regtime = (String) hashMap.get("regtime");
		rebateFriend.phone = (String) hashMap.get("phone");
		rebateFriend.is_seller = (String) hashMap.get("is_seller");

		return rebateFriend;
	}
}

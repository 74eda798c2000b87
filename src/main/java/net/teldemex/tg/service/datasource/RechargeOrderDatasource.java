/*
 * Reads one recharge order from the response's "data" map into the public order field, which stays
 * null when data is absent or empty. All seven fields go through SessionInfo.valueOrDefault with
 * "0" passed as the fallback value.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.RechargeOrder;

public class RechargeOrderDatasource extends BaseDataSource implements Serializable{

	private static final long serialVersionUID = 1L;
	public RechargeOrder order;
	
	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");

			if (data == null || data.size() < 1) {
				return;
			}
			// The data map is itself the order record, not a wrapper around a list.
			order = map2Order(data);
		}
	}

	private RechargeOrder map2Order(HashMap<String, Object> map) {
		RechargeOrder order = new RechargeOrder();
		order.orderid = SessionInfo.valueOrDefault(map.get("orderid"),"0");
		order.money = SessionInfo.valueOrDefault(map.get("money"),"0");
		order.createtime = SessionInfo.valueOrDefault(map.get("createtime"),"0");
		order.userid = SessionInfo.valueOrDefault(map.get("userid"),"0");
		order.payment = SessionInfo.valueOrDefault(map.get("payment"),"0");
		order.paytime = SessionInfo.valueOrDefault(map.get("paytime"),"0");
		order.id = SessionInfo.valueOrDefault(map.get("id"),"0");
		return order;
	}

}

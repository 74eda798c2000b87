/*
 * Turns a parsed response map into a paged list of orders held in the public orderList field.
 * parseMap reads the "data" map, converts each element of its "list" through map2Order, and copies
 * paging figures from its "count" map. map2Order builds a nested Deal from "product" with
 * map2Deal, and builds the chosen attribute options from "attrs"."dsp" with map2PhysicalAttrSub.
 * Orders are appended to the list already held by orderList, so parsing twice into one instance
 * keeps the entries from both calls.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.OrderList;
import net.teldemex.tg.service.model.PhysicalAttrSub;

public class OrdersDataSource extends BaseDataSource implements Serializable {

	private static final long serialVersionUID = 5530630636000277122L;
	/**
	 * Created once with the instance; parseMap only adds to it and sets its paging fields, never
	 * replaces it.
	 */
	public OrderList orderList = new OrderList();

	@Override
	protected void parseMap(HashMap<String, Object> map) {

		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");

			// An empty data map leaves orderList as it was: no orders are added and the paging
			// fields are not touched.
			if (data == null || data.size() < 1) {
				return;
			}
			
			if(data.containsKey("list") && data.get("list") instanceof ArrayList){
				ArrayList orders = (ArrayList) data.get("list");

				for (int i = 0; i < orders.size(); i++) {
					// Each element is cast to a map, so a non-map element throws
					// ClassCastException; map2Order always returns a new Order, so every element
					// that converts is added.
					Order order = map2Order((HashMap) orders.get(i));

					if (order != null) {
						orderList.listOrder.add(order);
					}
				}
			}

			if (data.containsKey("count") && data.get("count") instanceof HashMap) {

				HashMap count = (HashMap) data.get("count");

				// total may arrive as an Integer or as a numeric string such as "42", which
				// Integer.parseInt turns into 42; the other count values are cast directly and
				// must already be Integer or Boolean.
				if (count.get("total") instanceof Integer)
					orderList.total = (Integer) count.get("total");
				else
					orderList.total = Integer.parseInt((String) count.get("total"));

				orderList.perpage = (Integer) count.get("perpage");
				orderList.pageall = (Integer) count.get("pageall");
				orderList.pagenow = (Integer) count.get("pagenow");
				orderList.paged = (Boolean) count.get("paged");
			}

		}
	}

	private Order map2Order(HashMap<String, Object> map) {

		Order order = new Order();

		// Most fields are plain String casts, so a missing key leaves the field null and a
		// non-string value throws ClassCastException.
		order.orderid = (String) map.get("orderid");
		order.productid = (String) map.get("productid");
		order.productnum = (String) map.get("productnum");
		order.userid = (String) map.get("userid");
		order.buytime = (String) map.get("buytime");
		order.paytype = (String) map.get("paytype");
		order.pay = (String) map.get("pay");
		order.paytime = (String) map.get("paytime");
		order.refundmoney = (String)map.get("refundmoney");
		order.refundstatus = (String)map.get("refundstatus");
		order.status = (String) map.get("status");
		order.addressid = (String) map.get("addressid");
		order.expresstype = (String) map.get("expresstype");
		order.invoice = (String) map.get("invoice");
		order.expresstime = (String) map.get("expresstime");
		order.expressprice = (String) map.get("expressprice");
		order.extmsg = (String) map.get("extmsg");/* 自定义信息 */
		order.extmsg_reply = (String) map.get("extmsg_reply");/* 商家回复 */
		order.productprice = (String) map.get("productprice");// 单价
		// These take a fallback through SessionInfo.valueOrDefault instead of a plain cast: "0"
		// for comment and "0.0" for totalprice and paymoney.
		order.comment = SessionInfo.valueOrDefault(map.get("comment"),"0");
		order.totalprice = SessionInfo.valueOrDefault(map.get("totalprice"),"0.0");// 订单总价

		order.paymoney = SessionInfo.valueOrDefault(map.get("paymoney"),"0.0");
		order.process = (String)map.get("process");
		order.username = (String)map.get("username");
		// The typed null fixes the fallback's type as String; the fallback here is null, not an
		// empty string as for img.
		order.sellername = SessionInfo.valueOrDefault(map.get("sellername"),(String)null);
		order.img = SessionInfo.valueOrDefault(map.get("img"), "");
		// product is mapped only when it is a map; otherwise order.product keeps whatever the new
		// Order started with.
		if (map.containsKey("product") && map.get("product") instanceof HashMap) {
			order.product = map2Deal((HashMap) map.get("product"));
		}
		// Each "dsp" entry becomes a PhysicalAttrSub that is appended to the dsp list the Order
		// already owns; a missing attrs map or dsp list leaves that list as created.
		if(map.containsKey("attrs") && map.get("attrs") instanceof HashMap){
			HashMap attrs = (HashMap) map.get("attrs");
			if(attrs.containsKey("dsp") && attrs.get("dsp") instanceof ArrayList){
				ArrayList dsp = (ArrayList) attrs.get("dsp");
				for(int i = 0;i < dsp.size(); i ++){
					PhysicalAttrSub model = map2PhysicalAttrSub((HashMap) dsp.get(i));
					if(model != null){
						order.dsp.add(model);
					}
				}
			}
		}
		return order;
	}

	/**
	 * String.valueOf turns an absent key into the text "null", not a null reference. favorite is
	 * cast straight to Boolean, so an absent key gives null and a non-Boolean value throws.
	 */
	private Deal map2Deal(HashMap<String, Object> map) {

		Deal deal = new Deal();
		deal.id = String.valueOf(map.get("id"));
		deal.favorite = (Boolean)map.get("favorite");
		deal.name = String.valueOf(map.get("name"));
		deal.flag = String.valueOf(map.get("flag"));
		deal.price = SessionInfo.valueOrDefault(map.get("price"), 0d);
		deal.nowprice = SessionInfo.valueOrDefault(map.get("nowprice"), 0d);
		deal.img = String.valueOf(map.get("img"));
		deal.intro = String.valueOf(map.get("intro"));
		deal.type = String.valueOf(map.get("type"));
		deal.weight = SessionInfo.valueOrDefault(map.get("weight"), 0d);
		deal.weightunit = String.valueOf(map.get("weightunit"));
		deal.time_remain = SessionInfo.valueOrDefault(map.get("time_remain"), 0l);
		deal.gdistance = SessionInfo.valueOrDefault(map.get("gdistance"),"0");
		deal.surplus = SessionInfo.valueOrDefault(map.get("surplus"),0);
		deal.is_countdown = SessionInfo.valueOrDefault(map.get("is_countdown"),"0");
		return deal;
	}
	
	/**
	 * price may arrive as a number or a string; String.valueOf followed by Double.parseDouble
	 * accepts both, so 12 becomes 12.0 and "12.5" becomes 12.5. An absent price leaves price_moves
	 * at its default.
	 */
	private PhysicalAttrSub map2PhysicalAttrSub(HashMap<String, Object> map) {
		PhysicalAttrSub model = new PhysicalAttrSub();
		model.name = (String)map.get("name");
		if(map.get("price") != null){
			model.price_moves = Double.parseDouble(String.valueOf(map.get("price")));
		}
		return model;
	}

}

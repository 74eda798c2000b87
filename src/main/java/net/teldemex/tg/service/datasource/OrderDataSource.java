/*
 * Turns one order, given as a data map, into the Order held in order. parseMap hands that map to
 * map2Order, which copies the scalar order fields and then builds the nested product, seller, dsp
 * attribute list, consignee and express through their own map2 helpers, each only when the
 * matching key holds the expected map or list. The product is read by a map2Deal of its own that
 * reads different keys from the deal listing and also fills needKnow and tags. Unlike the list
 * data sources, order is replaced on each successful parse rather than appended to.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.Express;
import net.teldemex.tg.service.model.NeedKnow;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.PhysicalAttrSub;
import net.teldemex.tg.service.model.Seller;

public class OrderDataSource extends BaseDataSource implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until parseMap finds a non-empty data map; the constructor does not create it.
	 */
	public Order order;

	public OrderDataSource() {
		super();
	}
	/**
	 * Missing, non-map or empty data leaves order as it was.
	 */
	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//data
		if (all.containsKey("data") && all.get("data") instanceof HashMap) {

			HashMap<String, Object> data = (HashMap<String, Object>) all.get("data");
			if(data != null && data.size() >= 1) {

				order = map2Order(data);
			}	
		}
	}

	@SuppressWarnings("unchecked")
	private Order map2Order(HashMap<String, Object> map) {
		Order order = new Order();

		// Each scalar field is read through SessionInfo.valueOrDefault with the second argument as
		// fallback; prices, counts and times are handled as Strings here, with "0" as the fallback
		// for buytime, productprice, totalprice, paymoney and yungou_numbers.
		order.orderid = SessionInfo.valueOrDefault(map.get("orderid"), "");
		order.productid = SessionInfo.valueOrDefault(map.get("productid"), "");
		order.productnum = SessionInfo.valueOrDefault(map.get("productnum"), "");
		order.userid = SessionInfo.valueOrDefault(map.get("userid"), "");
		order.buytime = SessionInfo.valueOrDefault(map.get("buytime"), "0");
		order.paytype = SessionInfo.valueOrDefault(map.get("paytype"), "");
		order.pay = SessionInfo.valueOrDefault(map.get("pay"), (String)null);
		order.paytime = SessionInfo.valueOrDefault(map.get("paytime"), (String)null);
		order.status = SessionInfo.valueOrDefault(map.get("status"), (String)null);
		order.refund = SessionInfo.valueOrDefault(map.get("refund"), (String)null);
		order.refundmoney = SessionInfo.valueOrDefault(map.get("refundmoney"), (String)null);
		order.refundstatus = SessionInfo.valueOrDefault(map.get("refundstatus"), (String)null);
		order.addressid = SessionInfo.valueOrDefault(map.get("addressid"), (String)null);
		order.expresstype = SessionInfo.valueOrDefault(map.get("expresstype"), (String)null);
		order.invoice = SessionInfo.valueOrDefault(map.get("invoice"), "");
		order.expressname = SessionInfo.valueOrDefault(map.get("expressname"), "");
		order.expresstime = SessionInfo.valueOrDefault(map.get("expresstime"), (String)null);
		order.expressprice = SessionInfo.valueOrDefault(map.get("expressprice"), (String)null);
		order.extmsg = SessionInfo.valueOrDefault(map.get("extmsg"), (String)null);
		order.extmsg_reply = SessionInfo.valueOrDefault(map.get("extmsg_reply"), (String)null);
		order.productprice = SessionInfo.valueOrDefault(map.get("productprice"), "0");
		order.totalprice = SessionInfo.valueOrDefault(map.get("totalprice"), "0");
		order.paymoney = SessionInfo.valueOrDefault(map.get("paymoney"), "0");
		order.process = SessionInfo.valueOrDefault(map.get("process"), (String)null);
		order.username = SessionInfo.valueOrDefault(map.get("username"), (String)null);
		order.yungou_numbers = SessionInfo.valueOrDefault(map.get("yungou_numbers"), "0");
		order.sellername = SessionInfo.valueOrDefault(map.get("sellername"), (String)null);

		//product
		if (map.containsKey("product") && map.get("product") instanceof HashMap) {
			order.product = map2Deal((HashMap<String, Object>) map.get("product"));
		}

		//seller
		if (map.containsKey("seller_info") && map.get("seller_info") instanceof HashMap) {
			order.seller_info = map2Seller((HashMap<String, Object>) map.get("seller_info"));
		}

		//attrs
		if (map.containsKey("attrs") && map.get("attrs") instanceof HashMap) {
			HashMap<String, Object> attrs = (HashMap<String, Object>) map.get("attrs");

			//dsp
			if(attrs.containsKey("dsp") && attrs.get("dsp") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) attrs.get("dsp");

				for(int i = 0; i < list.size(); i++) {
					PhysicalAttrSub attrSub = map2PhysicalAttrSub(list.get(i));
					if(attrSub != null) {
						order.dsp.add(attrSub);
					}
				}	
			}			
		}

		//consignee
		if (map.containsKey("consignee") && map.get("consignee") instanceof HashMap) {
			order.consignee = map2Consignee((HashMap<String, Object>) map.get("consignee"));
		}

		//express
		if (map.containsKey("express") && map.get("express") instanceof HashMap) {
			order.express = map2Express((HashMap<String, Object>) map.get("express"));
		}

		return order;		
	}

	/**
	 * Maps the product embedded in an order. Text fields go through String.valueOf, so an absent
	 * key becomes the string "null" rather than null, and surplus falls back to 0 instead of the
	 * 999 used by DealsDataSource.map2Deal.
	 */
	private Deal map2Deal(HashMap<String, Object> map){

		Deal deal = new Deal();

		deal.id             = String.valueOf(map.get("id"));
		// favorite is cast straight to Boolean, so a value of another type throws
		// ClassCastException.
		deal.favorite      = (Boolean) map.get("favorite");
		deal.name           = String.valueOf(map.get("name"));
		deal.flag           = String.valueOf(map.get("flag"));

		deal.price            	= SessionInfo.valueOrDefault(map.get("price"), 0.0);
		deal.nowprice           = SessionInfo.valueOrDefault(map.get("nowprice"), 0.0);
		deal.img            = String.valueOf(map.get("img"));
		deal.intro         = String.valueOf(map.get("intro"));
		deal.type          = String.valueOf(map.get("type"));

		deal.content      = String.valueOf(map.get("content"));

		// weight falls back to 0d, with its unit read as text beside it.
		deal.weight        = SessionInfo.valueOrDefault(map.get("weight"), 0d);
		deal.weightunit    = String.valueOf(map.get("weightunit"));

		deal.time_remain	 = SessionInfo.valueOrDefault(map.get("time_remain"), (long)0);  
		deal.gdistance       = SessionInfo.valueOrDefault(map.get("gdistance"), "0");
		deal.surplus         = SessionInfo.valueOrDefault(map.get("surplus"), 0);

		deal.is_countdown    = SessionInfo.valueOrDefault(map.get("is_countdown"), "0");
		deal.cue             = SessionInfo.valueOrDefault(map.get("cue"), "");
		deal.yungou       = SessionInfo.valueOrDefault(map.get("yungou"), "0");

		//tags
		if (map.containsKey("tags") && map.get("tags") instanceof ArrayList) {
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("tags");

			for(int i = 0; i < list.size(); i++) {
				DealTag tag = map2DealTag(list.get(i));
				if(tag != null) {
					deal.tags.add(tag);
				}
			}	
		}

		//needknow
		if (map.containsKey("needknow") && map.get("needknow") instanceof HashMap) {
			HashMap<String, Object> needKnowMap = (HashMap<String, Object>) map.get("needknow");
			// needknow is mapped when it has one or more entries; an empty object leaves
			// deal.needKnow unset.
			if(needKnowMap != null && needKnowMap.size() > 0) {
				deal.needKnow = map2NeedKnow(needKnowMap);
			}
		}

		return deal;
	}

	/**
	 * Builds one attribute choice: name with a null fallback and, when price is present,
	 * price_moves parsed from its text form.
	 */
	private PhysicalAttrSub map2PhysicalAttrSub(HashMap<String, Object> map){

		PhysicalAttrSub attrsub = new PhysicalAttrSub();
		attrsub.name = SessionInfo.valueOrDefault(map.get("name"), (String)null);

		// Going through String.valueOf lets price arrive as either a number or a string: an
		// Integer 5 gives "5" and then 5.0, the string "12.5" gives 12.5; a non-numeric string
		// throws NumberFormatException, and an absent price leaves price_moves at its initial
		// value.
		if(map.get("price") != null) {
			attrsub.price_moves = Double.parseDouble(String.valueOf(map.get("price")));
		}

		return attrsub;
	}

	/**
	 * Same tag mapping as in DealsDataSource, with null as fallback for id, name and desc.
	 */
	private DealTag map2DealTag(HashMap<String, Object> map){

		DealTag tag = new DealTag();

		tag.id = SessionInfo.valueOrDefault(map.get("id"), (String)null);
		tag.name = SessionInfo.valueOrDefault(map.get("name"), (String)null);
		tag.desc = SessionInfo.valueOrDefault(map.get("desc"), (String)null);

		return tag;
	}

	// also maps the entries of ConsigneesDataSource's list
	static Consignee map2Consignee(HashMap<String, Object> map){

		// Every consignee field is a String with null passed as its fallback.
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

	/**
	 * Same mapping as ExpresesDataSource.map2Express: units fall back to 0, prices to 0.0 and text
	 * to null.
	 */
	private Express map2Express(HashMap<String, Object> map){
		Express express = new Express();

		express.id 	        	= 	SessionInfo.valueOrDefault(map.get("id"), (String)null);
		express.name 			=  	SessionInfo.valueOrDefault(map.get("name"), (String)null);
		express.firstunit 		=  	SessionInfo.valueOrDefault(map.get("firstunit"), 0);
		express.firstprice 		=  	SessionInfo.valueOrDefault(map.get("firstprice"), 0.0);
		express.continueunit 	=  	SessionInfo.valueOrDefault(map.get("continueunit"), 0);
		express.continueprice 	=  	SessionInfo.valueOrDefault(map.get("continueprice"), 0.0);		
		express.detail 			=  	SessionInfo.valueOrDefault(map.get("detail"), (String)null);

		return express;		
	}

	/**
	 * Called only for a non-empty needknow map; each of the eight text fields has null as
	 * fallback.
	 */
	private NeedKnow map2NeedKnow(HashMap<String, Object> map){

		NeedKnow needKnow = new NeedKnow();

		needKnow.valid_date = SessionInfo.valueOrDefault(map.get("valid_date"), (String)null);
		needKnow.usetime = SessionInfo.valueOrDefault(map.get("usetime"), (String)null);
		needKnow.unuse_time = SessionInfo.valueOrDefault(map.get("unuse_time"), (String)null);
		needKnow.reminder = SessionInfo.valueOrDefault(map.get("reminder"), (String)null);
		needKnow.seller_service = SessionInfo.valueOrDefault(map.get("seller_service"), (String)null);
		needKnow.distribution = SessionInfo.valueOrDefault(map.get("distribution"), (String)null);
		needKnow.after_sales = SessionInfo.valueOrDefault(map.get("after_sales"), (String)null);
		needKnow.special = SessionInfo.valueOrDefault(map.get("special"), (String)null);

		return needKnow;
	}

	/**
	 * Builds the seller attached to an order; commentscore falls back to the float 0.0f, the text
	 * fields to empty strings, and imgs is taken as the raw list through an unchecked cast, null
	 * when absent.
	 */
	@SuppressWarnings("unchecked")
	private Seller map2Seller(HashMap<String, Object> map){

		Seller seller = new Seller();

		seller.id             = SessionInfo.valueOrDefault(map.get("id"), "");
		seller.img            = SessionInfo.valueOrDefault(map.get("img"), "");
		seller.imgs			= (ArrayList<String>) map.get("imgs");
		seller.sellername     = SessionInfo.valueOrDefault(map.get("sellername"), "");
		seller.price_avg      = SessionInfo.valueOrDefault(map.get("price_avg"), "");
		seller.commentscore   = SessionInfo.valueOrDefault(map.get("commentscore"), 0.0f);
		seller.selleraddress  = SessionInfo.valueOrDefault(map.get("selleraddress"), "");
		seller.sellerphone    = SessionInfo.valueOrDefault(map.get("sellerphone"), "");

		return seller;
	}
}

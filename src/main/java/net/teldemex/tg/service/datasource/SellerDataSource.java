/*
 * Turns a parsed response map into one Seller, held in the public seller field. parseMap takes the
 * "data" map and hands it to map2Seller, which copies the flat fields through
 * SessionInfo.valueOrDefault. map2Seller then folds in the nested "sellercomment" map and the
 * "sellerproduct" list, calling map2Deal for each product and map2Evaluation for each comment.
 * map2Deal in turn calls map2DealTag for its "tags". Each mapper builds a new object and returns
 * it, so the seller field is the only state kept between calls.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.Evaluation;
import net.teldemex.tg.service.model.Seller;

public class SellerDataSource extends BaseDataSource {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until a parseMap call finds a non-empty "data" map; a later call with such a map
	 * replaces it, and a call without one leaves the earlier Seller in place.
	 */
	public Seller seller;
	
	@Override
	protected void parseMap(HashMap<String, Object> data) {
		// The instanceof test guards the unchecked cast below: a missing "data" key, or one
		// holding a list or a string, skips parsing instead of throwing ClassCastException.
		if (data.containsKey("data")&&data.get("data") instanceof HashMap<?, ?>) {
			HashMap<String,Object> dataList=(HashMap<String,Object>)data.get("data");
			if (dataList!=null&&dataList.size()>=1) {
				seller=map2Seller(dataList);
			}
		}
	}
	
	private Seller map2Seller(HashMap<String,Object> temp){
		Seller seller=new Seller();
		seller.id=SessionInfo.valueOrDefault(temp.get("id"), "");
		seller.userid=SessionInfo.valueOrDefault(temp.get("userid"), "");
		seller.sellername=SessionInfo.valueOrDefault(temp.get("sellername"),"");
		seller.sellerphone=SessionInfo.valueOrDefault(temp.get("sellerphone"), "");
		seller.selleraddress=SessionInfo.valueOrDefault(temp.get("selleraddress"), "");
		seller.sellerurl=SessionInfo.valueOrDefault(temp.get("sellerurl"), "");
		seller.sellermap=SessionInfo.valueOrDefault(temp.get("sellermap"), "");
		seller.area=SessionInfo.valueOrDefault(temp.get("area"), "");
		seller.img=SessionInfo.valueOrDefault(temp.get("img"), "");
		// Raw cast with no type check: a missing key gives null, a value that is not an ArrayList
		// throws ClassCastException, and the String element type is never checked.
		seller.imgs=(ArrayList<String>)temp.get("imgs");
		seller.price_avg=SessionInfo.valueOrDefault(temp.get("price_avg"), "");
		seller.trade_time=SessionInfo.valueOrDefault(temp.get("trade_time"),"");
		seller.category=SessionInfo.valueOrDefault(temp.get("category"), "");
		seller.street=SessionInfo.valueOrDefault(temp.get("street"), "");
		seller.commentscore=SessionInfo.valueOrDefault(temp.get("commentscore"), 0F);
		seller.commentnums=SessionInfo.valueOrDefault(temp.get("commentnums"), "");
		// Casting null to String or Integer gives the default a static type, so Java can choose
		// among the valueOrDefault overloads.
		seller.longitude=SessionInfo.valueOrDefault(temp.get("longitude"), (String)null);
		seller.latitude=SessionInfo.valueOrDefault(temp.get("latitude"), (String)null);
		seller.assure_money=SessionInfo.valueOrDefault(temp.get("assure_money"), (String)null);
		seller.is_paybill=SessionInfo.valueOrDefault(temp.get("is_paybill"), (Integer)null);
		
		// This runs after the flat commentscore and commentnums were read, so when a sellercomment
		// map is present its average and count replace them, passed with 0F and "0" as defaults;
		// without the map the flat values stay.
		if (temp.containsKey("sellercomment")&&temp.get("sellercomment") instanceof HashMap<?, ?>) {
			HashMap<String,Object> sellerComment=(HashMap<String,Object>)temp.get("sellercomment");
			seller.commentscore=SessionInfo.valueOrDefault(sellerComment.get("average"), 0F);
			seller.commentnums=SessionInfo.valueOrDefault(sellerComment.get("count"), "0");
		}
		
		// sellerproduct is only created when the key holds a list, otherwise it is left as Seller
		// sets it; each element is cast to a map unchecked, so a non-map element throws
		// ClassCastException.
		if (temp.containsKey("sellerproduct")&&temp.get("sellerproduct") instanceof ArrayList<?>) {
			ArrayList<HashMap<String,Object>> deals=(ArrayList<HashMap<String,Object>>)temp.get("sellerproduct");
			seller.sellerproduct=new ArrayList<Deal>();
			for (int i = 0; i < deals.size(); i++) {
				Deal deal=map2Deal(deals.get(i));
				if (deal!=null) {
					seller.sellerproduct.add(deal);
				}
			}
		}
		
		// The same sellercomment map is checked again, this time for its "comment" list; each
		// block tests its own keys, so a map with a count but no comment list still updates the
		// totals and leaves sellerEvaluations untouched.
		if (temp.containsKey("sellercomment")&&temp.get("sellercomment") instanceof HashMap<?, ?>) {
			HashMap<String,Object> sellerComment=(HashMap<String,Object>)temp.get("sellercomment");
			if (sellerComment.containsKey("comment")&&sellerComment.get("comment") instanceof ArrayList<?>) {
				ArrayList<HashMap<String,Object>> evaluations=(ArrayList<HashMap<String,Object>>)sellerComment.get("comment");
				seller.sellerEvaluations=new ArrayList<Evaluation>();
				for (int i = 0; i < evaluations.size(); i++) {
					Evaluation evaluation=map2Evaluation(evaluations.get(i));
					if (evaluation!=null) {
						seller.sellerEvaluations.add(evaluation);
					}
				}
			}
		}
		return seller;
	}
	
	private Deal map2Deal(HashMap<String, Object> temp){
		Deal deal=new Deal();
		
		deal.id=SessionInfo.valueOrDefault(temp.get("id"), ""); 
		deal.name=SessionInfo.valueOrDefault(temp.get("name"),""); 
		deal.nowprice=SessionInfo.valueOrDefault(temp.get("nowprice"), 0.0);
		deal.price=SessionInfo.valueOrDefault(temp.get("price"), 0.0);
		deal.img=SessionInfo.valueOrDefault(temp.get("img"), ""); 
		deal.sells_count=SessionInfo.valueOrDefault(temp.get("sells_count"), 0);
		deal.imgs=(ArrayList<String>)temp.get("imgs");
		deal.favorite=SessionInfo.valueOrDefault(temp.get("favorite"), false);
		deal.type=SessionInfo.valueOrDefault(temp.get("type"), "");
		
		// Tags are appended to deal.tags, which this method does not create, so Deal must supply
		// the list.
		if (temp.containsKey("tags")&&temp.get("tags") instanceof ArrayList<?>) {
			ArrayList<HashMap<String ,Object>> tags=(ArrayList<HashMap<String ,Object>>)temp.get("tags");
			for (int i = 0; i < tags.size(); i++) {
				DealTag tag=map2DealTag(tags.get(i));
				if (tag!=null) {
					deal.tags.add(tag);
				}
			}
		}
		
		deal.intro=SessionInfo.valueOrDefault(temp.get("intro"), "");
		deal.begintime=SessionInfo.valueOrDefault(temp.get("begintime"), 0l);
		deal.time_remain=SessionInfo.valueOrDefault(temp.get("time_remain"), 0l);
		deal.surplus=SessionInfo.valueOrDefault(temp.get("surplus"), 0); 
		
		return deal;
	}
	
	/**
	 * The timestamp comes from the "timestamp_update" key, and status and anonymous are passed the
	 * defaults "approved" and "1".
	 */
	private Evaluation map2Evaluation(HashMap<String,Object> temp){
		Evaluation evaluation=new Evaluation();
		evaluation.id=SessionInfo.valueOrDefault(temp.get("id"), (String)null);
		evaluation.product_id=SessionInfo.valueOrDefault(temp.get("product_id"), (String)null);
		evaluation.user_id=SessionInfo.valueOrDefault(temp.get("user_id"), (String)null);
		evaluation.user_name=SessionInfo.valueOrDefault(temp.get("user_name"), (String)null);
		evaluation.score=SessionInfo.valueOrDefault(temp.get("score"), 0);
		evaluation.content=SessionInfo.valueOrDefault(temp.get("content"), "");
		evaluation.reply=SessionInfo.valueOrDefault(temp.get("reply"), (String)null);
		evaluation.status=SessionInfo.valueOrDefault(temp.get("status"), "approved");
		evaluation.timestamp=SessionInfo.valueOrDefault(temp.get("timestamp_update"), 0l);
		evaluation.anonymous=SessionInfo.valueOrDefault(temp.get("anonymous"), "1");
		return evaluation;
	}
	
	private DealTag map2DealTag(HashMap<String,Object> temp){
		DealTag tag=new DealTag();
		tag.id=SessionInfo.valueOrDefault(temp.get("id"), (String)null);
		tag.name=SessionInfo.valueOrDefault(temp.get("name"), (String)null);
		tag.desc=SessionInfo.valueOrDefault(temp.get("desc"), (String)null);
		return tag;
	}

}

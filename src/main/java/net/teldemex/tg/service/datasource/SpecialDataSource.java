/*
 * Parses one special into the public special field. parseMap descends to data.result, and
 * map2Special copies its header fields, its "product" deals and its "count" paging block. map2Deal
 * does most of the work: it maps the flat deal fields, then four optional nested parts, namely
 * tags through map2DealTag, cuts through map2Cut, "tc" packages through map2Package and the
 * "needknow" map through map2NeedKnow. Each mapper makes and returns a new object, so only special
 * is kept between calls.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Cut;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.NeedKnow;
import net.teldemex.tg.service.model.Pakage;
import net.teldemex.tg.service.model.Special;

public class SpecialDataSource extends BaseDataSource {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until a call finds data.result as a map; later such calls replace it, and calls without
	 * one leave it as it was.
	 */
	public	Special special;
	
	@Override
	protected void parseMap(HashMap<String, Object> data) {
		if (data.containsKey("data")&&data.get("data") instanceof HashMap<?, ?>) {
			HashMap<String,Object> dataList=(HashMap<String,Object>)data.get("data");
			if (dataList!=null&&dataList.size()>=1) {
				if (dataList.containsKey("result")&&dataList.get("result") instanceof HashMap<?, ?>) {
					// result reaches map2Special only after the instanceof check, so a non-map
					// result leaves special unchanged.
					special=map2Special((HashMap<String,Object>)dataList.get("result"));
				}
			}
		}
	}
	
	private Special map2Special(HashMap<String,Object> temp){
		Special special=new Special();
		special.id=SessionInfo.valueOrDefault(temp.get("id"), "-1");
		special.name=SessionInfo.valueOrDefault(temp.get("name"), "");
		special.intro=SessionInfo.valueOrDefault(temp.get("intro"), "");
		special.pic=SessionInfo.valueOrDefault(temp.get("pic"), "");
		special.type=SessionInfo.valueOrDefault(temp.get("type"), "");
		special.link=SessionInfo.valueOrDefault(temp.get("link"), "http://");
		
		// Deals are appended to special.product, which this method does not create, so Special
		// must supply the list; a non-map element throws ClassCastException.
		if (temp.containsKey("product")&&temp.get("product") instanceof ArrayList<?>) {
			ArrayList<HashMap<String ,Object>> products=(ArrayList<HashMap<String ,Object>>)temp.get("product");
			for (int i = 0; i < products.size(); i++) {
				Deal deal=map2Deal(products.get(i));
				if (deal!=null) {
					special.product.add(deal);
				}
			}
		}
		
		// Here the paging block sits inside result; its four counters default to 0 and paged to
		// true.
		if (temp.containsKey("count")&&temp.get("count") instanceof HashMap<?, ?>) {
			HashMap<String,Object> count=(HashMap<String,Object>)temp.get("count");
			special.total=SessionInfo.valueOrDefault(count.get("total"), 0);
			special.perpage=SessionInfo.valueOrDefault(count.get("perpage"), 0);
			special.pageall=SessionInfo.valueOrDefault(count.get("pageall"), 0);
			special.pagenow=SessionInfo.valueOrDefault(count.get("pagenow"), 0);
			special.paged=SessionInfo.valueOrDefault(count.get("paged"), true);
		}
		
		return special;
	}
	
	/**
	 * Reads more keys than SellerDataSource.map2Deal, including city, flag, overtime, discount,
	 * succ_buyers, gdistance, rebate_money and limit_level.
	 */
	private Deal map2Deal(HashMap<String,Object> temp){
		Deal deal=new Deal();
		deal.id=SessionInfo.valueOrDefault(temp.get("id"), ""); 
		deal.category=SessionInfo.valueOrDefault(temp.get("category"), ""); 
		deal.city=SessionInfo.valueOrDefault(temp.get("city"), "");
		// surplus is given 999 as its default, while the other counts get 0.
		deal.surplus=SessionInfo.valueOrDefault(temp.get("surplus"), 999);
		deal.favorite=SessionInfo.valueOrDefault(temp.get("favorite"), false);
		// Raw casts: these two fields stay null when the key is absent, and a non-String value
		// throws ClassCastException.
		deal.city_place_region=(String)temp.get("city_place_region");
		deal.city_place_street=(String)temp.get("city_place_street");
		
		deal.name=SessionInfo.valueOrDefault(temp.get("name"), "");
		deal.flag=SessionInfo.valueOrDefault(temp.get("flag"), ""); 
		deal.price=SessionInfo.valueOrDefault(temp.get("price"), 0.0);
		deal.nowprice=SessionInfo.valueOrDefault(temp.get("nowprice"), 0.0);
		deal.img=SessionInfo.valueOrDefault(temp.get("img"), "");
		deal.imgs=(ArrayList<String>)temp.get("imgs");
		deal.intro=SessionInfo.valueOrDefault(temp.get("intro"), "");
		
		// is_countdown is read as a string with default "0", while the time fields use long
		// defaults (0l).
		deal.is_countdown=SessionInfo.valueOrDefault(temp.get("is_countdown"), "0");
		deal.begintime=SessionInfo.valueOrDefault(temp.get("begintime"), 0l);
		deal.overtime=SessionInfo.valueOrDefault(temp.get("overtime"), 0l);
		deal.time_remain=SessionInfo.valueOrDefault(temp.get("time_remain"), 0l);
		deal.type=SessionInfo.valueOrDefault(temp.get("type"), "");
		
		deal.discount=SessionInfo.valueOrDefault(temp.get("discount"), 0.0);
		deal.sells_count=SessionInfo.valueOrDefault(temp.get("sells_count"), 0);
		deal.succ_buyers=SessionInfo.valueOrDefault(temp.get("succ_buyers"), 0);
		deal.gdistance=SessionInfo.valueOrDefault(temp.get("gdistance"), "0");
		deal.rebate_money=SessionInfo.valueOrDefault(temp.get("rebate_money"), 0.0);
		deal.limit_level=SessionInfo.valueOrDefault(temp.get("limit_level"), 0);
		
		if(temp.containsKey("tags")&&temp.get("tags") instanceof ArrayList<?>){
			ArrayList<HashMap<String,Object>> dealTags=(ArrayList<HashMap<String,Object>>)temp.get("tags");
			for (int i = 0; i < dealTags.size(); i++) {
				DealTag tag=map2DealTag(dealTags.get(i));
				if (tag!=null) {
					deal.tags.add(tag);
				}
			}
		}
		
		// Cuts are nested twice, as a "cuts" map whose own "cuts" key holds the list; a list
		// placed directly at the outer key is ignored.
		if (temp.containsKey("cuts")&&temp.get("cuts") instanceof HashMap<?, ?>) {
			HashMap<String,Object> cuts=(HashMap<String,Object>)temp.get("cuts");
			if (cuts.containsKey("cuts")&&cuts.get("cuts") instanceof ArrayList<?>) {
				ArrayList<HashMap<String,Object>> dealCuts=(ArrayList<HashMap<String,Object>>)cuts.get("cuts");
				for (int i = 0; i < dealCuts.size(); i++) {
					Cut cut=map2Cut(dealCuts.get(i));
					if (deal!=null) {
						deal.cuts.add(cut);
					}
				}
			}
		}
		
		// The package list comes from the "tc" key and is stored in deal_pack.
		if (temp.containsKey("tc")&&temp.get("tc") instanceof ArrayList<?>) {
			ArrayList<HashMap<String,Object>> packs=(ArrayList<HashMap<String,Object>>)temp.get("tc");
			for (int i = 0; i < packs.size(); i++) {
				Pakage pack=map2Package(packs.get(i));
				if (pack!=null) {
					deal.deal_pack.add(pack);
				}
			}
		}
		
		if (temp.containsKey("needknow")&&temp.get("needknow") instanceof HashMap<?, ?>) {
			HashMap<String,Object> needKnowMap=(HashMap<String,Object>)temp.get("needknow");
			// This needs at least one entry, so only an empty needknow map is skipped and
			// needKnow is left unset.
			if (needKnowMap!=null&&needKnowMap.size()>0) {
				deal.needKnow=map2NeedKnow(needKnowMap);
			}
		}
		return deal;
	}
	
	/**
	 * Each Cut field gets a typed default: 0.0 for the amount, false for enable, and a null cast
	 * to String for flag and desc.
	 */
	private Cut map2Cut(HashMap<String,Object> temp){
		Cut cut=new Cut();
		cut.cut=SessionInfo.valueOrDefault(temp.get("cut"), 0.0);
		cut.flag=SessionInfo.valueOrDefault(temp.get("flag"), (String)null); 
		cut.enable=SessionInfo.valueOrDefault(temp.get("enable"), false);
		cut.desc=SessionInfo.valueOrDefault(temp.get("desc"), (String)null);
		
		return cut;
	}
	
	private DealTag map2DealTag(HashMap<String,Object> temp){
		DealTag tag=new DealTag();
		tag.id=SessionInfo.valueOrDefault(temp.get("id"), (String)null);
		tag.name=SessionInfo.valueOrDefault(temp.get("name"), (String)null);
		tag.desc=SessionInfo.valueOrDefault(temp.get("desc"), (String)null);
		return tag;
	}
	
	/**
	 * All three package fields are read as strings with empty-string defaults, pack_num and
	 * pack_price included.
	 */
	private Pakage map2Package(HashMap<String,Object> temp){
		Pakage pack=new Pakage();
		pack.pack_name=SessionInfo.valueOrDefault(temp.get("pack_name"), "");
		pack.pack_num=SessionInfo.valueOrDefault(temp.get("pack_num"), "");
		pack.pack_price=SessionInfo.valueOrDefault(temp.get("pack_price"), "");
		
		return pack;
	}
	
	/**
	 * Copies eight entries, each passed a null default cast to String.
	 */
	private NeedKnow map2NeedKnow(HashMap<String,Object> temp){
		NeedKnow needKnow=new NeedKnow();
		needKnow.valid_date=SessionInfo.valueOrDefault(temp.get("valid_date"), (String)null);
		needKnow.usetime=SessionInfo.valueOrDefault(temp.get("usetime"), (String)null);
		needKnow.unuse_time=SessionInfo.valueOrDefault(temp.get("unuse_time"), (String)null);
		needKnow.reminder=SessionInfo.valueOrDefault(temp.get("reminder"), (String)null);
		needKnow.seller_service=SessionInfo.valueOrDefault(temp.get("seller_service"), (String)null);
		needKnow.distribution=SessionInfo.valueOrDefault(temp.get("distribution"), (String)null);
		needKnow.after_sales=SessionInfo.valueOrDefault(temp.get("after_sales"), (String)null);
		needKnow.special=SessionInfo.valueOrDefault(temp.get("special"), (String)null);
		
		return needKnow;
	}

}

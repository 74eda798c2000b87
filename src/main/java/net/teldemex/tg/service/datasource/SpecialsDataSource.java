/*
 * Parses a list of specials from data.list into listSpecial, which the constructor creates once
 * and this class never clears, so each parseMap call appends. map2Special maps each entry's header
 * and its "product" deals. map2Deal maps each deal with its tags and cuts, and map2DealTag and
 * map2Cut build those nested items.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Cut;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.Special;

public class SpecialsDataSource extends BaseDataSource {

	private static final long serialVersionUID = 1L;
	public	ArrayList<Special> listSpecial;
	
	public SpecialsDataSource() {
		listSpecial=new ArrayList<Special>();
	}

	@Override
	protected void parseMap(HashMap<String, Object> data) {
		if (data.containsKey("data")&&data.get("data") instanceof HashMap<?, ?>) {
			HashMap<String,Object> dataList=(HashMap<String,Object>)data.get("data");
			if (dataList!=null&&dataList.size()>=1) {
				// Only a list under "list" inside a non-empty data map is read; any other shape
				// adds nothing.
				if (dataList.containsKey("list")&&dataList.get("list") instanceof ArrayList<?>) {
					ArrayList<HashMap<String,Object>> specialList=(ArrayList<HashMap<String,Object>>)dataList.get("list");
					for (int i = 0; i < specialList.size(); i++) {
						Special special=map2Special(specialList.get(i));
						if (special!=null) {
							listSpecial.add(special);
						}
					}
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
		
		if (temp.containsKey("product")&&temp.get("product") instanceof ArrayList<?>) {
			ArrayList<HashMap<String ,Object>> products=(ArrayList<HashMap<String ,Object>>)temp.get("product");
			for (int i = 0; i < products.size(); i++) {
				Deal deal=map2Deal(products.get(i));
				if (deal!=null) {
					special.product.add(deal);
				}
			}
		}
		
		return special;
	}
	
	/**
	 * Reads the same flat fields as SpecialDataSource.map2Deal except rebate_money and
	 * limit_level, and no "tc" or "needknow" data, so deal_pack and needKnow stay as Deal sets
	 * them.
	 */
	private Deal map2Deal(HashMap<String, Object> tempDeal) {
		Deal deal=new Deal();
		deal.id=SessionInfo.valueOrDefault(tempDeal.get("id"), ""); 
		deal.category=SessionInfo.valueOrDefault(tempDeal.get("category"), ""); 
		deal.city=SessionInfo.valueOrDefault(tempDeal.get("city"), "");
		// surplus gets 999 as its default, unlike the 0 used for sells_count and succ_buyers.
		deal.surplus=SessionInfo.valueOrDefault(tempDeal.get("surplus"), 999);
		deal.favorite=SessionInfo.valueOrDefault(tempDeal.get("favorite"), false);
		// Raw casts: a missing key gives null and a non-String value throws ClassCastException.
		deal.city_place_region=(String)tempDeal.get("city_place_region");
		deal.city_place_street=(String)tempDeal.get("city_place_street");
		
		deal.name=SessionInfo.valueOrDefault(tempDeal.get("name"), "");
		deal.flag=SessionInfo.valueOrDefault(tempDeal.get("flag"), ""); 
		deal.price=SessionInfo.valueOrDefault(tempDeal.get("price"), 0.0);
		deal.nowprice=SessionInfo.valueOrDefault(tempDeal.get("nowprice"), 0.0);
		deal.img=SessionInfo.valueOrDefault(tempDeal.get("img"), "");
		// Unchecked cast: a non-list imgs value throws ClassCastException.
		deal.imgs=(ArrayList<String>)tempDeal.get("imgs");
		deal.intro=SessionInfo.valueOrDefault(tempDeal.get("intro"), "");
		
		deal.is_countdown=SessionInfo.valueOrDefault(tempDeal.get("is_countdown"), "0");
		deal.begintime=SessionInfo.valueOrDefault(tempDeal.get("begintime"), 0l);
		deal.overtime=SessionInfo.valueOrDefault(tempDeal.get("overtime"), 0l);
		deal.time_remain=SessionInfo.valueOrDefault(tempDeal.get("time_remain"), 0l);
		deal.type=SessionInfo.valueOrDefault(tempDeal.get("type"), "");
		
		deal.discount=SessionInfo.valueOrDefault(tempDeal.get("discount"), 0.0);
		deal.sells_count=SessionInfo.valueOrDefault(tempDeal.get("sells_count"), 0);
		deal.succ_buyers=SessionInfo.valueOrDefault(tempDeal.get("succ_buyers"), 0);
		deal.gdistance=SessionInfo.valueOrDefault(tempDeal.get("gdistance"), "0");
		
		if(tempDeal.containsKey("tags")&&tempDeal.get("tags") instanceof ArrayList<?>){
			ArrayList<HashMap<String,Object>> dealTags=(ArrayList<HashMap<String,Object>>)tempDeal.get("tags");
			for (int i = 0; i < dealTags.size(); i++) {
				// Each tag is appended to deal.tags, which this method does not create; a non-map
				// element throws ClassCastException.
				DealTag temp=map2DealTag(dealTags.get(i));
				if (temp!=null) {
					deal.tags.add(temp);
				}
			}
		}
		
		// The cut list is read only from the inner "cuts" key of a "cuts" map, and each mapped Cut
		// is appended to deal.cuts.
		if (tempDeal.containsKey("cuts")&&tempDeal.get("cuts") instanceof HashMap<?, ?>) {
			HashMap<String,Object> cuts=(HashMap<String,Object>)tempDeal.get("cuts");
			if (cuts.containsKey("cuts")&&cuts.get("cuts") instanceof ArrayList<?>) {
				ArrayList<HashMap<String,Object>> dealCuts=(ArrayList<HashMap<String,Object>>)cuts.get("cuts");
				for (int i = 0; i < dealCuts.size(); i++) {
					Cut temp=map2Cut(dealCuts.get(i));
					if (deal!=null) {
						deal.cuts.add(temp);
					}
				}
			}
		}
		
		return deal;
	}
	
	/**
	 * The typed defaults set the value kinds: 0.0 for the cut amount, false for enable, and a null
	 * cast to String for flag and desc.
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

}

/*
 * Turns a paged listing of deals, given as nested maps, into the DealList held in the public
 * dealList field. parseMap looks under data for a list of deal maps, converts each one through
 * map2Deal and appends it, then copies the paging numbers from a count map onto the same DealList.
 * map2Deal fills a Deal field by field and builds its nested tags and cuts through map2DealTag and
 * map2Cut. The DealList is created once in the constructor, so each parseMap call on the same
 * instance appends to the deals already collected.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Cut;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealList;
import net.teldemex.tg.service.model.DealTag;

public class DealsDataSource extends BaseDataSource {

	private static final long serialVersionUID = -3615195925084096322L;

	/**
	 * Created in the constructor and never replaced here, so it is non-null even when parsing
	 * finds no data.
	 */
	public DealList dealList;

	public DealsDataSource() {
		super();

		dealList = new DealList();
	}
	/**
	 * Missing or non-map data, or an empty data map, leaves dealList as it was; list and count are
	 * read independently, so either may be absent.
	 */
	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//data
		if (all.containsKey("data") && all.get("data") instanceof HashMap) {

			HashMap<String, Object> data = (HashMap<String, Object>) all.get("data");
			if(data != null && data.size() >= 1) {

				//list
				if(data.containsKey("list") && data.get("list") instanceof ArrayList) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) data.get("list");

					// Each element is cast to HashMap when passed to map2Deal, so a list element
					// that is not a map throws ClassCastException.
					for(int i = 0; i < list.size(); i++) {
						Deal deal = map2Deal(list.get(i));
						if(deal != null) {
							dealList.listDeal.add(deal);
						}
					}	
				}

				//count
				if(data.containsKey("count") && data.get("count") instanceof HashMap) {
					HashMap<String, Object> count = (HashMap<String, Object>) data.get("count");

					dealList.total = SessionInfo.valueOrDefault(count.get("total"), 0);
					dealList.perpage = SessionInfo.valueOrDefault(count.get("perpage"), 0);
					dealList.pageall = SessionInfo.valueOrDefault(count.get("pageall"), 0);
					dealList.pagenow = SessionInfo.valueOrDefault(count.get("pagenow"), 0);
					// paged falls back to true rather than false when count has no paged entry.
					dealList.paged = SessionInfo.valueOrDefault(count.get("paged"), true);					
				}
			}	
		}
	}

	@SuppressWarnings("unchecked")
	private Deal map2Deal(HashMap<String, Object> map){

		Deal deal = new Deal();	

		// Each scalar field goes through SessionInfo.valueOrDefault with the second argument as
		// its fallback value.
		deal.id 			= SessionInfo.valueOrDefault(map.get("id"), "");
		deal.category 		= SessionInfo.valueOrDefault(map.get("category"), "");
		deal.city 			= SessionInfo.valueOrDefault(map.get("city"), "");
		// surplus uses 999 as its fallback, not 0.
		deal.surplus 		= SessionInfo.valueOrDefault(map.get("surplus"), 999);
		deal.favorite 		= SessionInfo.valueOrDefault(map.get("favorite"), false);
		// Read with a plain String cast, so these two are null when absent and throw
		// ClassCastException when the value is not a String.
		deal.city_place_region = (String) map.get("city_place_region");
		deal.city_place_street = (String) map.get("city_place_street");

		deal.name			= SessionInfo.valueOrDefault(map.get("name"), "");
		deal.flag			= SessionInfo.valueOrDefault(map.get("flag"), "");

		deal.price			= SessionInfo.valueOrDefault(map.get("price"), 0.0);
		deal.nowprice		= SessionInfo.valueOrDefault(map.get("nowprice"), 0.0);

		deal.img            = SessionInfo.valueOrDefault(map.get("img"), "");
		// imgs is taken as the raw list through an unchecked cast; its element types are not
		// checked here and it is null when absent.
		deal.imgs			= (ArrayList<String>) map.get("imgs");

		deal.intro			= SessionInfo.valueOrDefault(map.get("intro"), "");
		deal.is_countdown	= SessionInfo.valueOrDefault(map.get("is_countdown"), "0");
		// begintime and overtime must be present as numeric strings: a missing value makes
		// Long.parseLong throw NumberFormatException and a non-String value fails the cast, and
		// either exception propagates out of parseMap. Example: "12345" becomes 12345L.
		deal.begintime		= Long.parseLong(((String) (map.get("begintime"))));
		deal.overtime		= Long.parseLong(((String) (map.get("overtime"))));
		deal.time_remain	= SessionInfo.valueOrDefault(map.get("time_remain"), (long)0);

		deal.type			= SessionInfo.valueOrDefault(map.get("type"), "");
		deal.discount		= SessionInfo.valueOrDefault(map.get("discount"), 0.0);
		deal.sells_count	= SessionInfo.valueOrDefault(map.get("sells_count"), 0);
		deal.succ_buyers	= SessionInfo.valueOrDefault(map.get("succ_buyers"), 0);
		deal.gdistance		= SessionInfo.valueOrDefault(map.get("gdistance"), "0");		    

		deal.rebate_money	= SessionInfo.valueOrDefault(map.get("rebate_money"), 0.0);
		deal.limit_level	= SessionInfo.valueOrDefault(map.get("limit_level"), 0);
		deal.yungou        = SessionInfo.valueOrDefault(map.get("yungou"), "0");

		// presell is read only when it is a non-empty map, and only its text entry is kept;
		// otherwise deal.presell keeps its initial value.
		if (map.containsKey("presell") && map.get("presell") instanceof HashMap) {
			HashMap<String, Object> presell = (HashMap<String, Object>) map.get("presell");
			if (presell != null && presell.size() > 0) {
				deal.presell = SessionInfo.valueOrDefault(presell.get("text"), "");
			}
		}

		// deal.tags and deal.cuts are added to directly, so a new Deal must create these lists
		// itself.
		if (map.containsKey("tags") && map.get("tags") instanceof ArrayList) {
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("tags");

			for (int i = 0; i < list.size(); i++) {

				DealTag tag = map2DealTag(list.get(i));
				if(tag != null) {
					deal.tags.add(tag);
				}		
			}
		}

		// Cuts sit one level deeper: the cuts map holds its own cuts list, and only that inner
		// list is read.
		if (map.containsKey("cuts") && map.get("cuts") instanceof HashMap) {
			HashMap<String, Object> cutsMap = (HashMap<String, Object>) map.get("cuts");

			if (cutsMap.containsKey("cuts") && cutsMap.get("cuts") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) cutsMap.get("cuts");

				for (int i = 0; i < list.size(); i++) {

					Cut cut = map2Cut(list.get(i));
					if (deal != null) {
						deal.cuts.add(cut);
					}       
				}
			}
		}
		return deal;
	}

	/**
	 * Builds one Cut from a single entry of the inner cuts list; flag and desc have null as
	 * fallback, cut 0.0 and enable false.
	 */
	private Cut map2Cut(HashMap<String, Object> map) {

		Cut cut = new Cut();

		cut.cut = SessionInfo.valueOrDefault(map.get("cut"), 0.0);
		cut.flag = SessionInfo.valueOrDefault(map.get("flag"), (String)null);
		cut.enable = SessionInfo.valueOrDefault(map.get("enable"), false);
		cut.desc = SessionInfo.valueOrDefault(map.get("desc"), (String)null);

		return cut;
	}

	/**
	 * Builds one DealTag from a tags entry, with null as fallback for id, name and desc.
	 */
	private DealTag map2DealTag(HashMap<String, Object> map){

		DealTag tag = new DealTag();

		tag.id = SessionInfo.valueOrDefault(map.get("id"), (String)null);
		tag.name = SessionInfo.valueOrDefault(map.get("name"), (String)null);
		tag.desc = SessionInfo.valueOrDefault(map.get("desc"), (String)null);

		return tag;
	}
}

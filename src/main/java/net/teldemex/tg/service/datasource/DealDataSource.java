/*
 * parseMap passes data to map2Deal, and deal stays null when data is not a map. Single values are
 * read through SessionInfo.valueOrDefault, imgs is taken as it is, and tags go through the maps
 * helper, which keeps only map elements.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;

/**
 * One product with its detail: prices, pictures, tags and its seller.
 */
public class DealDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Deal deal;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap) {
			deal = map2Deal((HashMap<?, ?>) map.get("data"));
		}
	}

	@SuppressWarnings("unchecked")
	private Deal map2Deal(HashMap<?, ?> map) {
		Deal deal = new Deal();
		deal.id = SessionInfo.valueOrDefault(map.get("id"), "");
		deal.name = SessionInfo.valueOrDefault(map.get("name"), "");
		deal.type = SessionInfo.valueOrDefault(map.get("type"), "");
		// The double fallback 0.0 fixes price as a double.
		deal.price = SessionInfo.valueOrDefault(map.get("price"), 0.0);
		deal.nowprice = SessionInfo.valueOrDefault(map.get("nowprice"), 0.0);
		deal.img = SessionInfo.valueOrDefault(map.get("img"), "");
		if (map.get("imgs") instanceof ArrayList) {
			// The parsed list is used as it is; the unchecked cast does not check that its
			// elements are strings.
			deal.imgs = (ArrayList<String>) map.get("imgs");
		}
		deal.intro = SessionInfo.valueOrDefault(map.get("intro"), "");
		// oncemin falls back to 1 and oncemax to 0.
		deal.oncemin = SessionInfo.valueOrDefault(map.get("oncemin"), 1);
		deal.oncemax = SessionInfo.valueOrDefault(map.get("oncemax"), 0);
		deal.sells_count = SessionInfo.valueOrDefault(map.get("sells_count"), 0);
		deal.favorite = SessionInfo.valueOrDefault(map.get("favorite"), false);
		deal.sellerid = SessionInfo.valueOrDefault(map.get("sellerid"), (String)null);
		deal.sellername = SessionInfo.valueOrDefault(map.get("sellername"), "");
		deal.selleraddress = SessionInfo.valueOrDefault(map.get("selleraddress"), "");
		deal.sellerphone = SessionInfo.valueOrDefault(map.get("sellerphone"), "");
		// maps returns an empty list for missing or non-array tags, so the loop simply does not
		// run.
		for (HashMap<?, ?> item : maps(map.get("tags"))) {
			DealTag tag = new DealTag();
			tag.id = SessionInfo.valueOrDefault(item.get("id"), (String)null);
			tag.name = SessionInfo.valueOrDefault(item.get("name"), (String)null);
			tag.desc = SessionInfo.valueOrDefault(item.get("desc"), (String)null);
			deal.tags.add(tag);
		}
		return deal;
	}

	// the maps of a JSON array, none when the value is not an array
	private ArrayList<HashMap<?, ?>> maps(Object value) {
		// A new list each call. For [ {...}, "x", {...} ] it holds the two maps and drops "x".
		ArrayList<HashMap<?, ?>> maps = new ArrayList<HashMap<?, ?>>();
		if (value instanceof ArrayList) {
			for (Object item : (ArrayList<?>) value) {
				if (item instanceof HashMap) {
					maps.add((HashMap<?, ?>) item);
				}
			}
		}
		return maps;
	}
}

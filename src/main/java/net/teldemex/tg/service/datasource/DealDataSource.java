package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.DealTag;
import net.teldemex.tg.service.model.NeedKnow;
import net.teldemex.tg.service.model.Pakage;
import net.teldemex.tg.service.model.PhysicalAttr;
import net.teldemex.tg.service.model.PhysicalAttrSub;

/**
 * One product with its detail: tags, needknow, packages (tc) and attribute groups (attrs).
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
		deal.flag = SessionInfo.valueOrDefault(map.get("flag"), "");
		deal.category = SessionInfo.valueOrDefault(map.get("category"), "");
		deal.city = SessionInfo.valueOrDefault(map.get("city"), "");
		deal.type = SessionInfo.valueOrDefault(map.get("type"), "");
		deal.price = SessionInfo.valueOrDefault(map.get("price"), 0.0);
		deal.nowprice = SessionInfo.valueOrDefault(map.get("nowprice"), 0.0);
		deal.rebate_money = SessionInfo.valueOrDefault(map.get("rebate_money"), 0.0);
		deal.img = SessionInfo.valueOrDefault(map.get("img"), "");
		if (map.get("imgs") instanceof ArrayList) {
			deal.imgs = (ArrayList<String>) map.get("imgs");
		}
		deal.intro = SessionInfo.valueOrDefault(map.get("intro"), "");
		deal.content = SessionInfo.valueOrDefault(map.get("content"), "");
		deal.cue = SessionInfo.valueOrDefault(map.get("cue"), "");
		deal.weight = SessionInfo.valueOrDefault(map.get("weight"), 0d);
		deal.weightunit = SessionInfo.valueOrDefault(map.get("weightunit"), "kg");
		deal.begintime = SessionInfo.valueOrDefault(map.get("begintime"), 0l);
		deal.overtime = SessionInfo.valueOrDefault(map.get("overtime"), 0l);
		deal.time_remain = SessionInfo.valueOrDefault(map.get("time_remain"), 0l);
		deal.is_countdown = SessionInfo.valueOrDefault(map.get("is_countdown"), "0");
		deal.surplus = SessionInfo.valueOrDefault(map.get("surplus"), 999);
		deal.oncemin = SessionInfo.valueOrDefault(map.get("oncemin"), 1);
		deal.oncemax = SessionInfo.valueOrDefault(map.get("oncemax"), 0);
		deal.sells_count = SessionInfo.valueOrDefault(map.get("sells_count"), 0);
		deal.succ_buyers = SessionInfo.valueOrDefault(map.get("succ_buyers"), 0);
		deal.favorite = SessionInfo.valueOrDefault(map.get("favorite"), false);
		deal.yungou = SessionInfo.valueOrDefault(map.get("yungou"), "0");
		deal.sellerid = SessionInfo.valueOrDefault(map.get("sellerid"), (String)null);
		deal.sellername = SessionInfo.valueOrDefault(map.get("sellername"), "");
		deal.selleraddress = SessionInfo.valueOrDefault(map.get("selleraddress"), "");
		deal.sellerphone = SessionInfo.valueOrDefault(map.get("sellerphone"), "");
		for (HashMap<?, ?> item : maps(map.get("tags"))) {
			DealTag tag = new DealTag();
			tag.id = SessionInfo.valueOrDefault(item.get("id"), (String)null);
			tag.name = SessionInfo.valueOrDefault(item.get("name"), (String)null);
			tag.desc = SessionInfo.valueOrDefault(item.get("desc"), (String)null);
			deal.tags.add(tag);
		}
		for (HashMap<?, ?> item : maps(map.get("tc"))) {
			Pakage pack = new Pakage();
			pack.pack_name = SessionInfo.valueOrDefault(item.get("pack_name"), "");
			pack.pack_num = SessionInfo.valueOrDefault(item.get("pack_num"), "");
			pack.pack_price = SessionInfo.valueOrDefault(item.get("pack_price"), "");
			deal.deal_pack.add(pack);
		}
		for (HashMap<?, ?> item : maps(map.get("attrs"))) {
			PhysicalAttr attr = new PhysicalAttr();
			attr.id = SessionInfo.valueOrDefault(item.get("id"), (String)null);
			attr.product_id = SessionInfo.valueOrDefault(item.get("product_id"), (String)null);
			attr.name = SessionInfo.valueOrDefault(item.get("name"), (String)null);
			attr.required = SessionInfo.valueOrDefault(item.get("required"), false);
			for (HashMap<?, ?> sub : maps(item.get("attrs"))) {
				attr.listSub.add(new PhysicalAttrSub(SessionInfo.valueOrDefault(sub.get("id"), (String)null),
						SessionInfo.valueOrDefault(sub.get("cat_id"), (String)null),
						SessionInfo.valueOrDefault(sub.get("name"), (String)null),
						SessionInfo.valueOrDefault(sub.get("price_moves"), 0.0),
						SessionInfo.valueOrDefault(sub.get("binding"), true)));
			}
			deal.physicalAttrs.add(attr);
		}
		if (map.get("needknow") instanceof HashMap) {
			HashMap<?, ?> item = (HashMap<?, ?>) map.get("needknow");
			NeedKnow needKnow = new NeedKnow();
			needKnow.valid_date = SessionInfo.valueOrDefault(item.get("valid_date"), (String)null);
			needKnow.usetime = SessionInfo.valueOrDefault(item.get("usetime"), (String)null);
			needKnow.unuse_time = SessionInfo.valueOrDefault(item.get("unuse_time"), (String)null);
			needKnow.reminder = SessionInfo.valueOrDefault(item.get("reminder"), (String)null);
			needKnow.seller_service = SessionInfo.valueOrDefault(item.get("seller_service"), (String)null);
			needKnow.distribution = SessionInfo.valueOrDefault(item.get("distribution"), (String)null);
			needKnow.after_sales = SessionInfo.valueOrDefault(item.get("after_sales"), (String)null);
			needKnow.special = SessionInfo.valueOrDefault(item.get("special"), (String)null);
			deal.needKnow = needKnow;
		}
		return deal;
	}

	// the maps of a JSON array, none when the value is not an array
	private ArrayList<HashMap<?, ?>> maps(Object value) {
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

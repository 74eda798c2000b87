/*
 * Parses an advertising response into the Advertisings held by this object: under data, list
 * entries become Advertising items, count fills the paging fields and config supplies time. Each
 * section is read only when present with the expected type, so a missing one leaves those fields
 * untouched.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Advertising;
import net.teldemex.tg.service.model.Advertisings;

public class AdvertisingsDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Advertisings advertisings;
	/**
	 * parseMap appends to advertisings.listAdvert, so parsing twice on the same object adds the
	 * items again.
	 */
	public AdvertisingsDataSource(){
		advertisings=new Advertisings();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> hashMap) {
		if(hashMap.containsKey("data")&&hashMap.get("data") instanceof HashMap){
			HashMap<?,?> data=(HashMap<?,?>)hashMap.get("data");
			if(data!=null&&data.size()>=1){
				if(data.containsKey("list")&&data.get("list") instanceof ArrayList){
					ArrayList<?> list=(ArrayList<?>)data.get("list");
					Advertising advert;
					for(int i=0;i<list.size();i++){
						// Each list element is cast to a HashMap, so a non-map element throws
						// ClassCastException and stops the parse.
						advert=map2Advert((HashMap<?, ?>)list.get(i));
						if(advert!=null){
							advertisings.listAdvert.add(advert);
						}
					}
				}
				if(data.containsKey("count")&&data.get("count") instanceof HashMap){
					HashMap<?,?> countHashMap=(HashMap<?,?>)data.get("count");
					advertisings.total=SessionInfo.valueOrDefault(countHashMap.get("total"),0);
					advertisings.perpage=SessionInfo.valueOrDefault(countHashMap.get("perpage"),0);
					advertisings.pageall=SessionInfo.valueOrDefault(countHashMap.get("pageall"),0);
					advertisings.pagenow=SessionInfo.valueOrDefault(countHashMap.get("pagenow"),0);
					advertisings.paged=SessionInfo.valueOrDefault(countHashMap.get("paged"),true);
				}
				if(data.containsKey("config")&&data.get("config") instanceof HashMap){
					HashMap<?,?> countHashMap=(HashMap<?,?>)data.get("config");
					// time falls back to 1, not 0, when config has no usable value.
					advertisings.time=SessionInfo.valueOrDefault(countHashMap.get("time"),1);
				}
			}
		}
	}
	
	/**
	 * image, link and text default to an empty string so callers can use them directly, while pid
	 * defaults to null.
	 */
	private Advertising map2Advert(HashMap<?,?> hashMap){
		Advertising advert=new Advertising();
		advert.image=SessionInfo.valueOrDefault(hashMap.get("image"), "");
		advert.link=SessionInfo.valueOrDefault(hashMap.get("link"), "");
		advert.text=SessionInfo.valueOrDefault(hashMap.get("text"), "");
		advert.pid=SessionInfo.valueOrDefault(hashMap.get("pid"),(String)null);
		return advert;
	}
}

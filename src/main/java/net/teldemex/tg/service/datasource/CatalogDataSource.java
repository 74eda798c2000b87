/*
 * Builds a category tree from a catalog response: each entry in data.list becomes a Catagory with
 * its sublogs parsed recursively, and synthetic "all" entries carry summed oslcount values. type
 * places the top-level "all categories" entry first for 0, last for 1, and leaves it out for any
 * other value.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Catagory;

public class CatalogDataSource extends BaseDataSource implements
		Serializable {
	private static final long serialVersionUID = 1L;
	public List<Catagory> catagoryList;

	public int type=0;

	public CatalogDataSource(int type) {
		this.type=type;
		// Created in the constructor because parseMap appends to it and may insert at index 0.
		catagoryList = new ArrayList<Catagory>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> hashMap) {
		if (hashMap.containsKey("data")
				&& hashMap.get("data") instanceof HashMap) {
			@SuppressWarnings("rawtypes")
			HashMap data = (HashMap) hashMap.get("data");
			if (data != null && data.size() >= 1) {
				if (data.containsKey("list")
						&& data.get("list") instanceof ArrayList) {
					ArrayList<?> list = (ArrayList<?>) data.get("list");
					Catagory catagory;
					int m=0;
					for (int i = 0; i < list.size(); i++) {
						catagory = map2Catagory((HashMap<String, Object>) list
								.get(i));
						if (catagory != null) {
							catagoryList.add(catagory);
						}
						// Adds each top-level count after map2Catagory has replaced it with its
						// children's sum where sublogs exist; categories counting 3 and 5 give an
						// "all categories" entry of 8.
						m+=catagory.oslcount;
					}
					
					// "all categories" entry holding the summed counts
					Catagory allEntry=new Catagory();
					allEntry.id="0";
					allEntry.name="全部分类";
					allEntry.oslcount=m;
					allEntry.sublogs=new ArrayList<Catagory>();
					
					switch(type){
					case 0:
						catagoryList.add(0,allEntry);
						break;
					case 1:
						catagoryList.add(allEntry);
						break;
					}
				}
			}
		}
	}
	@SuppressWarnings("unchecked")
	private Catagory map2Catagory(HashMap<String, Object> hashMap) {
		Catagory catagory = new Catagory();
		catagory.id = (String) hashMap.get("id");
		catagory.parent = (String) hashMap.get("parent");
		catagory.name = (String) hashMap.get("name");
		catagory.flag = (String) hashMap.get("flag");
		catagory.iconRaw = SessionInfo.valueOrDefault(hashMap.get("icon-raw"),"");
		// oslcount and procount must arrive as numeric strings; a missing key or non-numeric text
		// makes parseInt throw NumberFormatException and aborts the whole parse.
		catagory.oslcount = Integer
				.parseInt((String) hashMap.get("oslcount"));
		catagory.procount = Integer
				.parseInt((String) hashMap.get("procount"));
		// uptime is read from the "upstime" key and defaults to 0.
		catagory.uptime=SessionInfo.valueOrDefault(hashMap.get("upstime"), 0L);
		catagory.sublogs = new ArrayList<Catagory>();
		if (hashMap.containsKey("sublogs")
				&& hashMap.get("sublogs") instanceof ArrayList) {
			
			int m=0;
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) hashMap
					.get("sublogs");
			for (int i = 0; i < list.size(); i++) {
				Catagory sub = map2Catagory(list.get(i));
				if (catagory != null) {
					catagory.sublogs.add(sub);
				}
				m+=sub.oslcount;
			}
			
			// leading "all" sub entry carrying the parent's id and the summed counts
			Catagory allEntry=new Catagory();
			allEntry.id=catagory.id;
			allEntry.name="全部";
			allEntry.oslcount=m;
			allEntry.sublogs=new ArrayList<Catagory>();
			// A category with sublogs takes its children's sum as its own oslcount; children of 2
			// and 4 give 6 both to the parent and to its "all" sub entry, which sits at index 0
			// and shares the parent's id.
			catagory.oslcount=m;
			catagory.sublogs.add(0, allEntry);
		}
		return catagory;
	}
}

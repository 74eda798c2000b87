/*
 * Reads the data map into a single Divided holding its buy_pre and sell_pre values.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.service.model.Divided;

public class DividedDataSource extends BaseDataSource {

	public Divided divided;

	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//data
		if (all.containsKey("data") && all.get("data") instanceof HashMap) {

			HashMap<String, Object> data = (HashMap<String, Object>) all.get("data");
			if(data != null && data.size() >= 1) {

				// divided stays null when data is absent, not a map or empty.
				divided = map2Divided(data);			
			}	
		}			
	}

	private Divided map2Divided(HashMap<String, Object> map){

		Divided data = new Divided();
		// Plain String casts: absent keys give null and non-String values throw
		// ClassCastException.
		data.buy_pre	= (String) map.get("buy_pre");
		data.sell_pre	= (String) map.get("sell_pre");
		return data;
	}
}

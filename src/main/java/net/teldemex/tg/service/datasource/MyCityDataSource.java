/*
 * Picks the city marked as default from the entries of data.list and stores it in city.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.City;

public class MyCityDataSource extends BaseDataSource {

	public City city;

	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//data
		if (all.containsKey("data") && all.get("data") instanceof HashMap) {

			HashMap<String, Object> data = (HashMap<String, Object>) all.get("data");
			if(data != null && data.size() >= 1) {

				//list
				if(data.containsKey("list") && data.get("list") instanceof ArrayList) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) data.get("list");

					// city is reassigned on every pass and the loop stops at the first entry
					// map2City accepts; if none is marked default, city ends up null.
					for(int i = 0; i < list.size(); i++) {
						city = map2City(list.get(i));
						if(city != null) {
							break;
						}
					}	
				}				
			}	
		}    
	}

	/**
	 * Returns null unless default is present and true; default must be a Boolean or the cast
	 * throws ClassCastException.
	 */
	private City map2City(HashMap<String, Object> map){

		City city = null;

		if(map.containsKey("default") && map.get("default") != null) {
			Boolean isDefault = (Boolean) map.get("default");

			if(isDefault) {
				city = new City();
				city.cityid = (String)map.get("cityid");
				city.cityname = (String)map.get("cityname");
			}
		}		
		return city;
	}
}

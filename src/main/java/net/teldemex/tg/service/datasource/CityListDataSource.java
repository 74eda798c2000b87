/*
 * parseMap reads data.list only when data is a map and list is an array, adding one City per
 * element. Otherwise cityList stays empty.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.City;

/**
 * The cities the shop serves, from data.list.
 */
public class CityListDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public ArrayList<City> cityList = new ArrayList<City>();

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap && ((HashMap<?, ?>) map.get("data")).get("list") instanceof ArrayList) {
			ArrayList<?> list = (ArrayList<?>) ((HashMap<?, ?>) map.get("data")).get("list");
			for (int i = 0; i < list.size(); i++) {
				// Each element must be a map, or this cast throws.
				HashMap<?, ?> item = (HashMap<?, ?>) list.get(i);
				City city = new City();
				// Casting null to String fixes the result type as String for valueOrDefault.
				city.cityid = SessionInfo.valueOrDefault(item.get("cityid"), (String)null);
				city.cityname = SessionInfo.valueOrDefault(item.get("cityname"), (String)null);
				// shorthand falls back to "" where the other text fields pass null; isDefault is
				// read from the "default" key with false.
				city.shorthand = SessionInfo.valueOrDefault(item.get("shorthand"), "");
				city.display = SessionInfo.valueOrDefault(item.get("display"), (String)null);
				city.isDefault = SessionInfo.valueOrDefault(item.get("default"), false);
				cityList.add(city);
			}
		}
	}
}

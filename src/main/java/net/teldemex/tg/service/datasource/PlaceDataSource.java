/*
 * Parses a city list response into a single City held in the public city field, together with its
 * regions and each region's streets. parseMap walks "data"."citys" through map2City. map2City
 * builds regions with map2Region, which builds streets with map2Street. Both levels put a
 * synthetic catch-all entry at index 0 when a child list was present: a region with id "0" before
 * the regions, and, inside each region, a street carrying the region's own id before the streets.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.City;
import net.teldemex.tg.service.model.Region;
import net.teldemex.tg.service.model.Street;

public class PlaceDataSource extends BaseDataSource implements Serializable {

	private static final long serialVersionUID = 3806003427322845443L;
	/**
	 * Starts as an empty City, so callers get a non-null value even when no cities were parsed.
	 */
	public City city = new City();

	@Override
	protected void parseMap(HashMap<String, Object> map) {

		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");

			if (data == null || data.size() < 1) {
				return;
			}

			if (data.containsKey("citys") && data.get("citys") instanceof ArrayList) {
				ArrayList citys = (ArrayList) data.get("citys");

				// the last parsed city is kept
				for (int i = 0; i < citys.size(); i++) {
					// map2City always returns a new City, so each element replaces the one before
					// it.
					City parsed = map2City((HashMap) citys.get(i));
					if (parsed != null) {
						city = parsed;
					}
				}
			}

		}
	}

	private City map2City(HashMap<String, Object> map) {

		City city = new City();
		city.cityid = (String) map.get("cityid");
		city.cityname = (String) map.get("cityname");
		city.shorthand = (String) map.get("shorthand");
		// regions is always a fresh empty list, so a city without a "regions" array ends up with
		// no regions and no catch-all entry either.
		city.regions = new ArrayList<Region>();

		if (map.containsKey("regions") && map.get("regions") instanceof ArrayList) {

			ArrayList regions = (ArrayList) map.get("regions");

			for (int i = 0; i < regions.size(); i++) {
				city.regions.add(map2Region((HashMap) regions.get(i)));
			}
			
			// Added after the loop at index 0, so it comes first: regions A and B become [全城, A,
			// B]. This catch-all region has an empty street list.
			Region region = new Region();
			region.id = "0";
			region.name = "全城";
			region.streets = new ArrayList<Street>();
			city.regions.add(0, region);
		}

		return city;
	}

	private Region map2Region(HashMap<String, Object> map) {

		Region region = new Region();

		region.id = (String) map.get("id");
		region.type = (String) map.get("type");
		region.parent_type = (String) map.get("parent_type");
		region.parent_id = (String) map.get("parent_id");
		region.name = (String) map.get("name");
		// timestamp_update must be a numeric string; an absent value or non-numeric text makes
		// Long.parseLong throw NumberFormatException, which ends the whole parse.
		region.timestamp_update = Long.parseLong((String) map.get("timestamp_update"));
		region.streets = new ArrayList<Street>();

		if (map.containsKey("streets") && map.get("streets") instanceof ArrayList) {

			ArrayList streets = (ArrayList) map.get("streets");

			for (int i = 0; i < streets.size(); i++) {
				region.streets.add(map2Street((HashMap) streets.get(i)));
			}
			
			// The catch-all street carries the region's id, not a street id: region "12" with
			// streets X and Y yields [全部 with id "12", X, Y].
			Street street = new Street();
			street.id = region.id;
			street.name = "全部";
			region.streets.add(0, street);
		}

		return region;
	}

	private Street map2Street(HashMap<String, Object> map) {

		Street street = new Street();
		street.id = (String) map.get("id");
		street.type = (String) map.get("type");
		street.parent_type = (String) map.get("parent_type");
		street.parent_id = (String) map.get("parent_id");
		street.name = (String) map.get("name");
		// Unlike Region, a street keeps timestamp_update as the raw string, with no parsing.
		street.timestamp_update = (String) map.get("timestamp_update");

		return street;
	}
}

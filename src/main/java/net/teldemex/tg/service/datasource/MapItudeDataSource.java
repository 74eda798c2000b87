/*
 * Extracts a latitude and longitude pair from the points list under response into mapItude.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.MapItude;

public class MapItudeDataSource extends BaseDataSource {

	public MapItude mapItude;

	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//response
		if (all.containsKey("response") && all.get("response") instanceof HashMap) {

			HashMap<String, Object> response = (HashMap<String, Object>) all.get("response");

			if(response != null && response.size() >= 1) {

				//points
				if(response.containsKey("points") && response.get("points") instanceof ArrayList) {
					ArrayList<HashMap<String, Object>> points = (ArrayList<HashMap<String, Object>>) response.get("points");

					// Every point overwrites mapItude, so only the last point is kept; an empty
					// list leaves it unchanged.
					for(int i = 0; i < points.size(); i++) {
						mapItude = map2MapItude(points.get(i));
					}	
				}			
			}
		}  
	}

	private MapItude map2MapItude(HashMap<String, Object> map){

		MapItude mapItude = new MapItude();

		// y becomes the latitude and x the longitude; both are cast to Double, so an integer value
		// throws ClassCastException.
		mapItude.latitude = (Double)map.get("y");
		mapItude.longitude = (Double)map.get("x");

		return mapItude;
	}
}

/*
 * Collects the express options found under data.list into the Expreses object in expreses, one
 * Express per entry built by map2Express. Unlike the paged data sources there is no count block to
 * read. expreses is created in the constructor, so each parseMap call appends to the same
 * listExpress.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Expreses;
import net.teldemex.tg.service.model.Express;

public class ExpresesDataSource extends BaseDataSource implements Serializable {

	private static final long serialVersionUID = 1L;
	public Expreses expreses;

	public ExpresesDataSource() {
		super();

		expreses = new Expreses();
	}

	/**
	 * Missing, non-map or empty data leaves expreses untouched; a list element that is not a map
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> all) {

		//data
		if (all.containsKey("data") && all.get("data") instanceof HashMap) {

			HashMap<String, Object> data = (HashMap<String, Object>) all.get("data");
			if(data != null && data.size() >= 1) {

				//list
				if(data.containsKey("list") && data.get("list") instanceof ArrayList) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) data.get("list");

					for(int i = 0; i < list.size(); i++) {
						Express express = map2Express(list.get(i));
						if(express != null) {
							expreses.listExpress.add(express);
						}
					}	
				}				
			}	
		}
	}

	/**
	 * Units fall back to 0, prices to 0.0 and the text fields id, name and detail to null;
	 * OrderDataSource has its own map2Express with the same mapping.
	 */
	private Express map2Express(HashMap<String, Object> map){
		Express express = new Express();

		express.id 	        	= 	SessionInfo.valueOrDefault(map.get("id"), (String)null);
		express.name 			=  	SessionInfo.valueOrDefault(map.get("name"), (String)null);
		express.firstunit 		=  	SessionInfo.valueOrDefault(map.get("firstunit"), 0);
		express.firstprice 		=  	SessionInfo.valueOrDefault(map.get("firstprice"), 0.0);
		express.continueunit 	=  	SessionInfo.valueOrDefault(map.get("continueunit"), 0);
		express.continueprice 	=  	SessionInfo.valueOrDefault(map.get("continueprice"), 0.0);		
		express.detail 			=  	SessionInfo.valueOrDefault(map.get("detail"), (String)null);

		return express;		
	}
}

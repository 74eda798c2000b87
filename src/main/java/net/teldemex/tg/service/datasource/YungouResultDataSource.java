/*
 * Builds a YungouResult from the "data" sub-map of a parsed response. Nothing is set unless "data"
 * is a non-empty HashMap, so yungouResult can remain null after parsing.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.YungouResult;

public class YungouResultDataSource extends BaseDataSource{
	
	private static final long serialVersionUID = 1L;
	public YungouResult yungouResult;
	
	@Override
	protected void parseMap(HashMap<String, Object> map){
		if(map.containsKey("data") && map.get("data")instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String,Object>)map.get("data");
			if(data != null && data.size() >= 1)
			{
				// A data map that holds only unrelated keys still produces a YungouResult object.
				this.yungouResult = map2YungouResult(data);
			}
		}
	}
	
	/**
	 * Reads nine keys, each through SessionInfo.valueOrDefault with "" as the default, into the
	 * matching fields. A key missing from the map is passed in as null.
	 */
	private YungouResult map2YungouResult(HashMap<String, Object>map){
		
		YungouResult yungouResult = new YungouResult();
		
		yungouResult.productid = SessionInfo.valueOrDefault((map.get("productid")),"");
		yungouResult.flag = SessionInfo.valueOrDefault((map.get("flag")),"");
		yungouResult.name = SessionInfo.valueOrDefault((map.get("name")),"");
		yungouResult.img = SessionInfo.valueOrDefault((map.get("img")),"");
		yungouResult.yungou = SessionInfo.valueOrDefault((map.get("yungou")),"");
		yungouResult.isZhongJiage = SessionInfo.valueOrDefault((map.get("isZhongJiage")),"");
		yungouResult.phone = SessionInfo.valueOrDefault((map.get("phone")),"");
		yungouResult.number = SessionInfo.valueOrDefault((map.get("number")),"");
		yungouResult.username = SessionInfo.valueOrDefault((map.get("username")),"");
		return yungouResult;
	}
}

/*
 * Builds a YungouList from a parsed response map. Each HashMap in data.list becomes a Yungou
 * appended to listYungou, and the paging numbers come from data.count. Parsing adds to the single
 * YungouList held by the instance, so a second parseMap call appends to the entries already there.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Yungou;
import net.teldemex.tg.service.model.YungouList;

public class YungouListDataSource extends BaseDataSource implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created up front so readers never see null, even when the response carries no data.
	 */
	public YungouList yungouList = new YungouList();
	@Override
	protected void parseMap(HashMap<String, Object> map) {
		
		if(map.containsKey("data") && map.get("data")instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String,Object>)map.get("data");
			if(data != null && data.size() >= 1)
			{
				// A missing or non-list "list" leaves listYungou unchanged, and its elements are
				// cast to HashMap without a check.
				if(data.containsKey("list") && data.get("list") instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> l = (ArrayList<HashMap<String,Object>>)data.get("list");
					for (int i = 0; i < l.size(); i++) {
						Yungou yungou = map2Yungou(l.get(i));
						if(yungou!=null){
							yungouList.listYungou.add(yungou);
						}
					}
				}	
				if(data.containsKey("count") && data.get("count")instanceof HashMap)
				{
					
					@SuppressWarnings("unchecked")
					HashMap<String,Object> submap = (HashMap<String,Object>)data.get("count");
					// total may arrive as an Integer or as a numeric String. For the String "25",
					// Integer.parseInt yields 25, while a null or non-numeric value throws
					// NumberFormatException.
					if(submap.get("total")instanceof Integer){
						yungouList.total=(Integer) submap.get("total");
					}else{
						yungouList.total = Integer.parseInt((String)submap.get("total"));
					}
					
					// These paging values get no String fallback like total does, so they must
					// already be Integer or Boolean objects in the map.
					yungouList.perpage=(Integer)submap.get("perpage");
					yungouList.pageall=(Integer)submap.get("pageall");
					yungouList.pagenow=(Integer)submap.get("pagenow");
					yungouList.paged=(Boolean)submap.get("paged");
						 
				}
			}
		}
	}

	
	/**
	 * Copies each field through SessionInfo.valueOrDefault with "" as the default for every key
	 * except display, which defaults to "0".
	 */
	private Yungou map2Yungou(HashMap<String, Object> map){
		Yungou yungou = new Yungou();
		yungou.id= SessionInfo.valueOrDefault((map.get("id")),"");
		yungou.flag=SessionInfo.valueOrDefault((map.get("flag")),"");
		yungou.name=SessionInfo.valueOrDefault((map.get("name")),"");
		yungou.img=SessionInfo.valueOrDefault((map.get("img")),"");
		yungou.price=SessionInfo.valueOrDefault((map.get("price")),"");
		yungou.nowprice=SessionInfo.valueOrDefault((map.get("nowprice")),"");
		yungou.order=SessionInfo.valueOrDefault((map.get("order")),"");
		yungou.yungou=SessionInfo.valueOrDefault((map.get("yungou")),"");
		yungou.totalSalesNum=SessionInfo.valueOrDefault((map.get("totalSalesNum")),"");
		yungou.realSalesNum=SessionInfo.valueOrDefault((map.get("realSalesNum")),"");
		yungou.remainSalesNum=SessionInfo.valueOrDefault((map.get("remainSalesNum")),"");
		yungou.status=SessionInfo.valueOrDefault((map.get("status")),"");
		yungou.display=SessionInfo.valueOrDefault((map.get("display")),"0");
		return yungou;
	}
}

/*
 * Turns a parsed response map into a Wallet by reading status, message and url from its "data"
 * sub-map. The wallet field is set only when that sub-map is a non-empty HashMap.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.service.model.Wallet;

public class WalletDataSource extends BaseDataSource {

	public Wallet wallet;
	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if(map.containsKey("data") && map.get("data")instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String,Object>)map.get("data");
			if(data != null && data.size() >= 1)
			{
				this.wallet = map2Wallet(data);
			}
		}
	}
	
	private Wallet map2Wallet(HashMap<String, Object> map){
		
		Wallet wallet = new Wallet();
		// These are direct casts, so a non-String value under any of these keys throws
		// ClassCastException, while a missing key just leaves the field null.
		wallet.status=(String)map.get("status");
		wallet.message=(String)map.get("message");
		wallet.url=(String)map.get("url");
		
		return wallet;
		
	}
	
	
	
}

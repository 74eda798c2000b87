package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Account;

public class AccountDataSource extends BaseDataSource {
	public Account account;
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> hashMap) {
		// Only a map under "data" is parsed; a missing, list or string "data" leaves account null.
		if(hashMap.containsKey("data")&&hashMap.get("data") instanceof HashMap){
			@SuppressWarnings("rawtypes")
			HashMap data=(HashMap)hashMap.get("data");
			// An empty map also leaves account null, so callers must check account before use.
			if(data!=null&&data.size()>=1){
				account = map2Account(data);
			}
		}
	}
	private Account map2Account(HashMap<?, ?> hashMap) {
		Account account=new Account();
		account.email=SessionInfo.asString(hashMap.get("email"),(String)null);
		account.phone=SessionInfo.asString(hashMap.get("phone"),(String)null);
		account.qq=SessionInfo.asString(hashMap.get("qq"),(String)null);
		account.money=SessionInfo.asString(hashMap.get("money"),(String)null);
		account.id=SessionInfo.asString(hashMap.get("id"),(String)null);
		account.name=SessionInfo.asString(hashMap.get("name"),(String)null);
		account.role_id=SessionInfo.asString(hashMap.get("role_id"),(String)null);
		account.role_type=SessionInfo.asString(hashMap.get("role_type"),(String)null);
		account.lotteryphone=SessionInfo.asString(hashMap.get("lotteryphone"),(String)null);
		// Counters default to 0, scores and cart_count to the string "0"; the remaining text
		// fields default to null.
		account.scores=SessionInfo.asString(hashMap.get("scores"),"0");
		account.favorites=SessionInfo.asInt(hashMap.get("favorites"),0);
		account.yespay=SessionInfo.asInt(hashMap.get("yespay"),0);
		account.nopay=SessionInfo.asInt(hashMap.get("nopay"),0);
		account.cart_count=SessionInfo.asString(hashMap.get("cart_count"),"0");
		account.refund=SessionInfo.asInt(hashMap.get("refund"),0);
		account.coupons=SessionInfo.asInt(hashMap.get("coupons"),0);
		account.prizesnum=SessionInfo.asInt(hashMap.get("prizesnum"),0);
		account.level=SessionInfo.asInt(hashMap.get("level"),0);
		return account;
	}
}

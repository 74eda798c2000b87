/*
 * Turns an account response into an Account; the base class calls parseMap only after the status
 * was "ok", and parseMap copies fields out of the nested data map. The account field stays null
 * when data is absent, not a HashMap or empty.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Account;

public class AccountDataSource extends BaseDataSource {
	public Account account;
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> hashMap) {
		if(hashMap.containsKey("data")&&hashMap.get("data") instanceof HashMap){
			@SuppressWarnings("rawtypes")
			HashMap data=(HashMap)hashMap.get("data");
			if(data!=null&&data.size()>=1){
				// Any non-empty data map yields an Account, even if none of the expected keys are
				// present, in which case every field takes its default.
				account = map2Account(data);
			}
		}
	}
	/**
	 * Text fields default to null when absent, except scores and cart_count, which default to "0";
	 * the counters such as favorites, refund, coupons and level default to 0.
	 */
	private Account map2Account(HashMap<?, ?> hashMap) {
		Account account=new Account();
		account.email=SessionInfo.valueOrDefault(hashMap.get("email"),(String)null);
		account.phone=SessionInfo.valueOrDefault(hashMap.get("phone"),(String)null);
		account.qq=SessionInfo.valueOrDefault(hashMap.get("qq"),(String)null);
		account.money=SessionInfo.valueOrDefault(hashMap.get("money"),(String)null);
		account.id=SessionInfo.valueOrDefault(hashMap.get("id"),(String)null);
		account.name=SessionInfo.valueOrDefault(hashMap.get("name"),(String)null);
		account.role_id=SessionInfo.valueOrDefault(hashMap.get("role_id"),(String)null);
		account.role_type=SessionInfo.valueOrDefault(hashMap.get("role_type"),(String)null);
		account.lotteryphone=SessionInfo.valueOrDefault(hashMap.get("lotteryphone"),(String)null);
		account.scores=SessionInfo.valueOrDefault(hashMap.get("scores"),"0");
		account.favorites=SessionInfo.valueOrDefault(hashMap.get("favorites"),0);
		account.yespay=SessionInfo.valueOrDefault(hashMap.get("yespay"),0);
		account.nopay=SessionInfo.valueOrDefault(hashMap.get("nopay"),0);
		account.cart_count=SessionInfo.valueOrDefault(hashMap.get("cart_count"),"0");
		account.refund=SessionInfo.valueOrDefault(hashMap.get("refund"),0);
		account.coupons=SessionInfo.valueOrDefault(hashMap.get("coupons"),0);
		account.prizesnum=SessionInfo.valueOrDefault(hashMap.get("prizesnum"),0);
		account.level=SessionInfo.valueOrDefault(hashMap.get("level"),0);
		return account;
	}
}

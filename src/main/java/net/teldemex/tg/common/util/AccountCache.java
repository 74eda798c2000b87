/*
 * Keeps one process-wide Account in a static field, loading it from AccountTokenStore on first
 * request and letting callers replace or clear it.
 */
package net.teldemex.tg.common.util;

import android.content.Context;

import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.store.AccountTokenStore;

public class AccountCache {

	private static Account cachedAccount;
	
	public static Account getAccount(Context context){
		// When loadAccount returns null, the cache stays empty, so the store is read again on
		// every later call.
		if (null == cachedAccount) {
			cachedAccount = new AccountTokenStore(context).loadAccount();
		}
		return cachedAccount;
	}

	public static boolean hasAccount(Context context){
		return null != getAccount(context);
	}
	
	public static void setAccount(Account account) {
		cachedAccount = null;
		cachedAccount = account;
	}
	
	public static void clearAccount(){
		cachedAccount = null;
	}
}

/*
 * Forwards rebate requests to the DataRepository singleton for the stored context, fetched anew on
 * each call. The Divided share settings, the friend list and the rebate records each pass the
 * caller's name-value params through unchanged and return the repository's data source directly;
 * nothing is cached here.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.DividedDataSource;
import net.teldemex.tg.service.datasource.RebateFriendsDataSource;
import net.teldemex.tg.service.datasource.RebatesDataSource;

import org.apache.http.NameValuePair;

/**
 * Rebate shares, friends and records, through the HTTP DataRepository.
 */
public class RebateFactory {
	private Context context;

	public RebateFactory(Context context) {
		this.context = context;
	}

	public DividedDataSource getDivided(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchDivided(params);
	}

	public RebateFriendsDataSource getRebateFriends(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchRebateFriends(params);
	}

	public RebatesDataSource getRebates(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchRebates(params);
	}
}

package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;

import org.apache.http.NameValuePair;

/**
 * Requests answered with a result only, through the HTTP DataRepository.
 */
public class ResultFactory {
	private Context context;

	public ResultFactory(Context context) {
		this.context = context;
	}

	public OnlyResultDataSource getResult(List<NameValuePair> params) {
		// Sends params through submitFeedback, whatever request they carry, and returns that
		// call's result-only source.
		return DataRepository.getInstance(context).submitFeedback(params);
	}
}

/*
 * Forwards deal requests to the DataRepository singleton for the stored context, fetched anew on
 * every call. Deal lists, one deal and its evaluations are fetched with the caller's name-value
 * params, and submitting an evaluation goes through the same singleton. Each method returns the
 * repository's result directly, with nothing cached or checked here.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.DealDataSource;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.EvaluationListDataSource;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;

import org.apache.http.NameValuePair;

/**
 * Deal lists, one deal and its evaluations, through the HTTP DataRepository.
 */
public class DealsFactory {
	private Context context;

	public DealsFactory(Context context) {
		this.context = context;
	}

	public DealsDataSource getDeals(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchDeals(params);
	}

	/**
	 * Makes the same fetchDeals call as getDeals, so any category filter has to travel inside
	 * params.
	 */
	public DealsDataSource getDealsByCategory(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchDeals(params);
	}

	public DealDataSource getDeal(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchDeal(params);
	}

	public EvaluationListDataSource getEvaluations(List<NameValuePair> params) {
		return DataRepository.getInstance(context).fetchEvaluations(params);
	}

	/**
	 * Returns a result-only source, so callers learn only whether the submission worked.
	 */
	public OnlyResultDataSource submitEvaluation(List<NameValuePair> params) {
		return DataRepository.getInstance(context).submitEvaluation(params);
	}
}

/*
 * Turns a paged list of evaluations, given as nested maps, into the EvaluationList kept in
 * evaluationList. parseMap converts each entry of data.list through map2Evaluation and appends it,
 * then copies the paging numbers from data.count onto the same object. The list object is created
 * once in the constructor, so repeated parseMap calls on one instance accumulate entries.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Evaluation;
import net.teldemex.tg.service.model.EvaluationList;

public class EvaluationListDataSource extends BaseDataSource implements Serializable {

	private static final long serialVersionUID = 127741370438206784L;	
	public EvaluationList evaluationList;

	public EvaluationListDataSource() {
		super();

		evaluationList = new EvaluationList();
	}
	/**
	 * Nothing changes when data is missing, not a map or empty; list and count are each optional.
	 */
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
						Evaluation evaluation = map2Evaluation(list.get(i));
						if(evaluation != null) {
							evaluationList.listEvaluation.add(evaluation);
						}
					}	
				}

				//count
				if(data.containsKey("count") && data.get("count") instanceof HashMap) {
					HashMap<String, Object> count = (HashMap<String, Object>) data.get("count");

					evaluationList.total = SessionInfo.valueOrDefault(count.get("total"), 0);
					evaluationList.perpage = SessionInfo.valueOrDefault(count.get("perpage"), 0);
					evaluationList.pageall = SessionInfo.valueOrDefault(count.get("pageall"), 0);
					evaluationList.pagenow = SessionInfo.valueOrDefault(count.get("pagenow"), 0);
					// paged falls back to true when count has no paged entry.
					evaluationList.paged = SessionInfo.valueOrDefault(count.get("paged"), true);					
				}
			}
		}
	}

	/**
	 * Builds one Evaluation per list entry; each field passes its fallback as the second argument
	 * to SessionInfo.valueOrDefault, with null for ids and names, 0 for score and an empty string
	 * for content.
	 */
	private Evaluation map2Evaluation(HashMap<String, Object> map) {
		Evaluation evaluation = new Evaluation();

		evaluation.id 				= SessionInfo.valueOrDefault(map.get("id"), (String)null);

		evaluation.product_id 		= SessionInfo.valueOrDefault(map.get("product_id"), (String)null);
		evaluation.user_id 			= SessionInfo.valueOrDefault(map.get("user_id"), (String)null);
		evaluation.user_name 		= SessionInfo.valueOrDefault(map.get("user_name"), (String)null);

		evaluation.score 			= SessionInfo.valueOrDefault(map.get("score"), 0);
		evaluation.content 			= SessionInfo.valueOrDefault(map.get("content"), "");
		evaluation.reply 			= SessionInfo.valueOrDefault(map.get("reply"), (String)null);

		// status falls back to "approved" and anonymous to "1" rather than to null.
		evaluation.status			= SessionInfo.valueOrDefault(map.get("status"), "approved");
		// The timestamp field is filled from the timestamp_update key, not from a key named
		// timestamp.
		evaluation.timestamp 		= SessionInfo.valueOrDefault(map.get("timestamp_update"), (long)0);
		evaluation.anonymous 		= SessionInfo.valueOrDefault(map.get("anonymous"), "1");

		evaluation.img 				= SessionInfo.valueOrDefault(map.get("img"), (String)null);

		return evaluation;
	}
}

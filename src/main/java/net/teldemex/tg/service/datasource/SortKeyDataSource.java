/*
 * Reads data.list into SortKey objects appended to sortKeyList, which the constructor creates
 * once, so repeated parseMap calls keep adding entries.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.SortKey;

public class SortKeyDataSource extends BaseDataSource implements Serializable{
	private static final long serialVersionUID = 1L;
	public ArrayList<SortKey> sortKeyList;
	
	public SortKeyDataSource() {
		sortKeyList=new ArrayList<SortKey>();
	}
	
	@Override
	protected void parseMap(HashMap<String, Object> data) {
		if ((data.containsKey("data")&&data.get("data") instanceof HashMap<?, ?>)) {
			HashMap<String,Object> temp=(HashMap<String,Object>)data.get("data");
			if (temp!=null&&temp.size()>=1) {
				// Only a list under "list" inside a non-empty data map is read; any other shape
				// leaves sortKeyList unchanged.
				if (temp.containsKey("list")&&temp.get("list") instanceof ArrayList<?>) {
					ArrayList<HashMap<String,Object>> keys=(ArrayList<HashMap<String,Object>>)temp.get("list");
					for (int i = 0; i < keys.size(); i++) {
						SortKey sortKey=map2SortKey(keys.get(i));
						if (sortKey!=null) {
							sortKeyList.add(sortKey);
						}
					}
				}
			}
		}
	}

	private SortKey map2SortKey(HashMap<String ,Object> temp){
		SortKey key=new SortKey();
		// Plain casts with no defaults: a missing key leaves the field null and a non-String value
		// throws ClassCastException.
		key.key=(String)temp.get("key");
		key.name=(String)temp.get("name");
		key.title=(String)temp.get("title");
		key.dir=(String)temp.get("dir");
		
		return key;
	}
}

/*
 * Parses data into a Version: newest comes straight from data, and version, vstring, changelog and
 * url come from the nested release map when it is a map.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.HashMap;

import net.teldemex.tg.service.model.Version;

public class VersionDataSource extends BaseDataSource implements Serializable{
	public Version version;
	
	@Override
	protected void parseMap(HashMap<String, Object> data) {
		if (data.containsKey("data")&&data.get("data") instanceof HashMap) {
			HashMap<String,Object> tempData=(HashMap<String,Object>)data.get("data");
			if (tempData!=null&&tempData.size()>=1) {
				version=map2Version(tempData);
			}
		}
	}
	
	private Version map2Version(HashMap<String, Object> temp){
		Version version=new Version();
		// Plain casts: a missing newest gives null and a non-Boolean throws ClassCastException;
		// without a release map the four string fields stay as Version sets them.
		version.newest=(Boolean)temp.get("newest");
		if (temp.containsKey("release")&&temp.get("release") instanceof HashMap<?, ?>) {
			HashMap<String,Object> release=(HashMap<String,Object>)temp.get("release");
			version.version=(String)release.get("version");
			version.vstring=(String)release.get("vstring");
			version.changelog=(String)release.get("changelog");
			version.url=(String)release.get("url");
		}
		return version;
	}
}

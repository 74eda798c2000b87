/*
 * Base of the response parsers: fromJson sets code from the response status, hands the map to the
 * subclass's parseMap only for "ok", and records errcode for "error". Both codes start as
 * "server.unknow" and are replaced by other markers for a network failure, a failed shape check or
 * a missing status.
 */
package net.teldemex.tg.service.datasource;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.teldemex.tg.common.util.CommonUtils;

public abstract class BaseDataSource  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code="server.unknow";
	public String errcode="server.unknow";
	public void setCode(String code){
		this.code=code;
	}
	public void setErrcode(String errcode){
		this.errcode=errcode;
	}
	public BaseDataSource(){
		
	}
	public BaseDataSource(Context context){
		
	}
	
	public void fromJson(String json) {
		// a bare "600" instead of a JSON body marks a network failure
		if(!isValidDataFormat(json)&&json.equals(String.valueOf(600))){
			this.code="server.netover";
		}else{
			HashMap<String, Object> hashMap=json2HashMap(json);
			if(hashMap!=null&&hashMap.size()>0){
				if(hashMap.containsKey("status")&&hashMap.get("status") instanceof String){
					this.code=(String)hashMap.get("status");
				}
				else{
					this.code="server.nodata";
				}
				
				if(this.code.equals("ok")){
					parseMap(hashMap);
				}
				else if(this.code.equals("error")){
					if(hashMap.containsKey("errcode")&&hashMap.get("errcode") instanceof String){
						this.errcode=(String)hashMap.get("errcode");
					}
				}
			}
		}
	}
	
	public HashMap<String, Object> json2HashMap(String json){
		return CommonUtils.jsonToMap(json);
	}
	
	public boolean isValidDataFormat(String json){
		if(!TextUtils.isEmpty(json)){
			// The pattern only needs a brace, then "status": and later "data": before a closing
			// brace, so {"status":"ok","data":{}} matches but a space before either colon does
			// not.
			Pattern pattern=Pattern.compile("\\{([\\w\\W]*)\"status\":([\\w\\W]+)\"data\":([\\w\\W]+)\\}");
			Matcher matcher= pattern.matcher(json);
			if(matcher.find()){
				System.out.println("符合json格式");
				return true;
			}else{
				this.code="server.handler.missing";
				System.out.println("不符合json格式"+json);
				return false;
			}
		}
		return false;
	}
	
	protected abstract  void parseMap(HashMap<String, Object> hashMap);
	
}

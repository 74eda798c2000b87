/*
 * Converts the "data" map of a coupon scan response into one QRCoupon, including the attribute
 * options listed under "attrs"."dsp". qrCoupon stays null if data is absent or empty.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.PhysicalAttrSub;
import net.teldemex.tg.service.model.QRCoupon;

public class QrCpScanDataSource extends BaseDataSource implements Serializable{

	private static final long serialVersionUID = 1L;
	public QRCoupon qrCoupon;

	@Override
	protected void parseMap(HashMap<String, Object> map) {

		
		if (map.containsKey("data") && map.get("data") instanceof HashMap) {
			HashMap data = (HashMap) map.get("data");

			if (data == null || data.size() < 1) {
				return;
			}
			qrCoupon = map2QRCoupon(data);

		}
	}

	private QRCoupon map2QRCoupon(HashMap<String, Object> map){
		QRCoupon qrCoupon = new QRCoupon();
		qrCoupon.number = 	(String)	map.get("number");
		qrCoupon.flag = 	(String)	map.get("flag");
		qrCoupon.result = 	(String)	map.get("result");	//返回结果
		qrCoupon.mutis = 	(String)	map.get("mutis");
		// Options are appended to the dsp list the QRCoupon already owns; a missing attrs map or
		// dsp list leaves that list as created.
		if(map.containsKey("attrs") && map.get("attrs") instanceof HashMap){
			HashMap attrs = (HashMap) map.get("attrs");
			if(attrs.containsKey("dsp") && attrs.get("dsp") instanceof ArrayList){
				ArrayList dsp = (ArrayList) attrs.get("dsp");
				for(int i = 0;i < dsp.size(); i ++){
					PhysicalAttrSub model = map2PhysicalAttrSub((HashMap) dsp.get(i));
					if(model != null){
						qrCoupon.dsp.add(model);
					}
				}
			}
		}
		
		return qrCoupon;
	}
	
	/**
	 * price may be a number or a string, so "8" becomes 8.0; an absent price leaves price_moves at
	 * its default.
	 */
	private PhysicalAttrSub map2PhysicalAttrSub(HashMap<String, Object> map) {
		PhysicalAttrSub model = new PhysicalAttrSub();
		model.name = (String)map.get("name");
		if(map.get("price") != null){
			model.price_moves = Double.parseDouble(String.valueOf(map.get("price")));
		}
		return model;
	}
}

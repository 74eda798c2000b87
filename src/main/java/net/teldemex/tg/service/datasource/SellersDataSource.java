/*
 * Parses a paged list of sellers into the Sellers object made in the constructor. parseMap walks
 * data.list, maps each element with map2Seller and appends it to listSeller, then copies the
 * paging numbers from data.count. The Sellers instance is created once and only appended to, so a
 * second parseMap call adds its sellers after the first ones and overwrites the paging fields.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.Sellers;

public class SellersDataSource extends BaseDataSource {

	private static final long serialVersionUID = 7798016424189532373L;
	
	public Sellers sellers;
	
	public SellersDataSource() {
		sellers=new Sellers();
	}
	
	@Override
	protected void parseMap(HashMap<String, Object> data) {
		if (data.containsKey("data")&&data.get("data") instanceof HashMap<?, ?>) {
			HashMap<String,Object> dataList=(HashMap<String,Object>)data.get("data");
			if (dataList!=null&&dataList.size()>=1) {
				// The list and count blocks are tested separately, so a response that has only one
				// of them still fills that part.
				if (dataList.containsKey("list")&&dataList.get("list") instanceof ArrayList<?>) {
					ArrayList<HashMap<String,Object>> sellerList=(ArrayList<HashMap<String,Object>>)dataList.get("list");
					for (int i = 0; i < sellerList.size(); i++) {
						Seller seller=map2Seller(sellerList.get(i));
						if (seller!=null) {
							sellers.listSeller.add(seller);
						}
					}
				}
				if (dataList.containsKey("count")&&dataList.get("count") instanceof HashMap<?, ?>) {
					HashMap<String,Object> count=(HashMap<String,Object>)dataList.get("count");
					// The defaults passed are 0 for the four counters and true for paged.
					sellers.total=SessionInfo.valueOrDefault(count.get("total"), 0);
					sellers.perpage=SessionInfo.valueOrDefault(count.get("perpage"), 0);
					sellers.pageall=SessionInfo.valueOrDefault(count.get("pageall"), 0);
					sellers.pagenow=SessionInfo.valueOrDefault(count.get("pagenow"), 0);
					sellers.paged=SessionInfo.valueOrDefault(count.get("paged"), true);
				}
			}
		}
	}
	
	/**
	 * Builds a list-row Seller: unlike SellerDataSource.map2Seller it reads gdistance, with
	 * default "0", and skips trade_time, sellercomment and sellerproduct, so those stay as Seller
	 * sets them.
	 */
	private Seller map2Seller(HashMap<String,Object> temp){
		Seller seller=new Seller();
		seller.id=SessionInfo.valueOrDefault(temp.get("id"), "");
		seller.userid=SessionInfo.valueOrDefault(temp.get("userid"), "");
		seller.sellername=SessionInfo.valueOrDefault(temp.get("sellername"),"");
		seller.sellerphone=SessionInfo.valueOrDefault(temp.get("sellerphone"), "");
		seller.selleraddress=SessionInfo.valueOrDefault(temp.get("selleraddress"), "");
		seller.sellerurl=SessionInfo.valueOrDefault(temp.get("sellerurl"), "");
		seller.sellermap=SessionInfo.valueOrDefault(temp.get("sellermap"), "");
		seller.area=SessionInfo.valueOrDefault(temp.get("area"), "");
		seller.img=SessionInfo.valueOrDefault(temp.get("img"), "");
		// Unchecked cast: a non-list imgs value throws ClassCastException.
		seller.imgs=(ArrayList<String>)temp.get("imgs");
		seller.price_avg=SessionInfo.valueOrDefault(temp.get("price_avg"), "");
		seller.category=SessionInfo.valueOrDefault(temp.get("category"), "");
		seller.street=SessionInfo.valueOrDefault(temp.get("street"), "");
		seller.commentscore=SessionInfo.valueOrDefault(temp.get("commentscore"), 0F);
		seller.commentnums=SessionInfo.valueOrDefault(temp.get("commentnums"), "");
		seller.gdistance=SessionInfo.valueOrDefault(temp.get("gdistance"),"0");
		seller.assure_money=SessionInfo.valueOrDefault(temp.get("assure_money"), (String)null);
		seller.longitude=SessionInfo.valueOrDefault(temp.get("longitude"), (String)null);
		seller.is_paybill=SessionInfo.valueOrDefault(temp.get("is_paybill"), (Integer)null);
		seller.latitude=SessionInfo.valueOrDefault(temp.get("latitude"), (String)null);
		return seller;
	}

}

/*
 * Parses a cart response into the CartList held by this object: each map in data.list becomes a
 * Cart, its entity list becomes PhysicalAttr items, and each of those turns its attrs list into
 * PhysicalAttrSub items, while data.count fills the paging fields. parseMap runs only after the
 * base class has seen status "ok". Items are appended, so parsing the same object twice duplicates
 * them.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.Cart;
import net.teldemex.tg.service.model.CartList;
import net.teldemex.tg.service.model.PhysicalAttr;
import net.teldemex.tg.service.model.PhysicalAttrSub;

public class CartListDataSouce extends BaseDataSource {
	private static final long serialVersionUID = -3615195925084096322L;
	/**
	 * Created in the constructor so parseMap can append to listCart without a null check.
	 */
	public CartList cartlList;
	public CartListDataSouce(){
		cartlList=new CartList();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseMap(HashMap<String, Object> hashMap) {
		if(hashMap.containsKey("data")&&hashMap.get("data") instanceof HashMap){
			HashMap<?,?> data=(HashMap<?,?>)hashMap.get("data");
			if(data!=null&&data.size()>=1){
				if(data.containsKey("list")&&data.get("list") instanceof ArrayList){
					ArrayList<?> list=(ArrayList<?>)data.get("list");
					Cart cart;
					for(int i=0;i<list.size();i++){
						// List elements are cast to HashMap, so a non-map element throws
						// ClassCastException and ends the parse with earlier carts already added.
						cart=map2Cart((HashMap<?, ?>)list.get(i));
						if(cart!=null){
							cartlList.listCart.add(cart);
						}
					}
				}
				// Paging values default to 0 each, and paged to true, when the keys are absent.
				if(data.containsKey("count")&&data.get("count") instanceof HashMap){
					HashMap<?,?> countHashMap=(HashMap<?,?>)data.get("count");
					cartlList.total=SessionInfo.valueOrDefault(countHashMap.get("total"),0);
					cartlList.perpage=SessionInfo.valueOrDefault(countHashMap.get("perpage"),0);
					cartlList.pageall=SessionInfo.valueOrDefault(countHashMap.get("pageall"),0);
					cartlList.pagenow=SessionInfo.valueOrDefault(countHashMap.get("pagenow"),0);
					cartlList.paged=SessionInfo.valueOrDefault(countHashMap.get("paged"),true);
				}
			}
		}
	}
	
	/**
	 * Missing fields get placeholder defaults: nowprice 9999.0, surplus 999, num, oncemin and
	 * oncemax 1, weightunit "kg", type "ticket", and both sellerid and img_url "0".
	 */
	private Cart map2Cart(HashMap<?,?> hashMap){
		Cart cart=new Cart();
		cart.id=SessionInfo.valueOrDefault(hashMap.get("id"),"");
		cart.nowprice=SessionInfo.valueOrDefault(hashMap.get("nowprice"), 9999.0);
		cart.flag=SessionInfo.valueOrDefault(hashMap.get("flag"),"");
		cart.sellerid=SessionInfo.valueOrDefault(hashMap.get("sellerid"),"0");
		cart.img_url=SessionInfo.valueOrDefault(hashMap.get("img_url"),"0");
		cart.num=SessionInfo.valueOrDefault(hashMap.get("num"),1);
		cart.weight=SessionInfo.valueOrDefault(hashMap.get("weight"),0.0);
		cart.weightunit=SessionInfo.valueOrDefault(hashMap.get("weightunit"),"kg");
		cart.oncemin=SessionInfo.valueOrDefault(hashMap.get("oncemin"),1);
		cart.type=SessionInfo.valueOrDefault(hashMap.get("type"),"ticket");
		cart.oncemax=SessionInfo.valueOrDefault(hashMap.get("oncemax"),1);
		cart.surplus=SessionInfo.valueOrDefault(hashMap.get("surplus"),999);
		
		// entity is read only when it holds an ArrayList; otherwise the cart keeps whatever entity
		// list a new Cart starts with.
		if(hashMap.containsKey("entity")&&hashMap.get("entity") instanceof ArrayList){
			ArrayList<?> list=(ArrayList<?>)hashMap.get("entity");
			PhysicalAttr entity;
			for(int i=0;i<list.size();i++){
				entity=map2PhysicalAttr((HashMap<?, ?>)list.get(i));
				if(entity!=null){
					cart.entity.add(entity);
				}
			}
		}
		
		return cart;
	}
	
	/**
	 * Text fields default to null and required to false, and the nested attrs list is expanded
	 * through map2PhysicalAttrSub.
	 */
	private PhysicalAttr map2PhysicalAttr(HashMap<?,?> hashMap){
		PhysicalAttr item=new PhysicalAttr();
		
		item.id=SessionInfo.valueOrDefault(hashMap.get("id"),(String)null);
		item.product_id=SessionInfo.valueOrDefault(hashMap.get("product_id"),(String)null);
		item.name=SessionInfo.valueOrDefault(hashMap.get("name"),(String)null);
		item.required=SessionInfo.valueOrDefault(hashMap.get("required"),false);
		
		if(hashMap.containsKey("attrs")&&hashMap.get("attrs") instanceof ArrayList){
			ArrayList<?> list=(ArrayList<?>)hashMap.get("attrs");
			PhysicalAttrSub sub = null;
			for(int i=0;i<list.size();i++){
				sub=map2PhysicalAttrSub((HashMap<?, ?>)list.get(i));
				if(item!=null){
					item.listSub.add(sub);
				}
			}
		}
		
		return item;
	}
	private PhysicalAttrSub map2PhysicalAttrSub(HashMap<?,?> hashMap){
		PhysicalAttrSub item=new PhysicalAttrSub();
		item.id=SessionInfo.valueOrDefault(hashMap.get("id"),(String)null);
		item.cat_id=SessionInfo.valueOrDefault(hashMap.get("cat_id"),(String)null);
		item.name=SessionInfo.valueOrDefault(hashMap.get("name"),(String)null);
		// price_moves is assigned only when the key holds a value, so a missing one leaves the
		// field at the PhysicalAttrSub initial value rather than 0.00.
		if(hashMap.get("price_moves")!=null){
			item.price_moves=SessionInfo.valueOrDefault(hashMap.get("price_moves"),0.00);
		}
		// binding defaults to true when absent.
		item.binding=SessionInfo.valueOrDefault(hashMap.get("binding"),true);
		return item;
	}

}

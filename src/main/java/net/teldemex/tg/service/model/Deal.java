/*
 * Serializable deal record carrying pricing, timing, seller and display data, along with nested
 * lists of physical attributes, tags, cuts and packages. Identity rests on id alone through
 * hashCode and equals; everything else may differ between equal instances. Two constructors exist:
 * an empty one and one that fills name, images and intro.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Deal implements Serializable {
    private static final long serialVersionUID = 8618325049887697465L;
    public String id;
    public String name;
    public double nowprice;
    public double price;
    public double rebate_money;
    public String img;
    public long begintime;
    public double weight;
    public String weightunit;
    public long overtime;
    public int limit_level;
    public int successnum;
    public String content;
    public String cue;
    public int surplus;
    public int maxnum;
    public String presell;
    /**
     * Boxed counts and averages stay null until assigned, unlike the primitive fields, which
     * default to zero.
     */
    public Integer summarCount;
    public Double summarAvg;
    public String sellername;
    public String selleraddress;
    public String sellerphone;
    public Long time_remain;
    public String wesay;
    public int succ_remain;
    public double discount;
    public String is_countdown;
    public String product_count;
    public String gdistance;
    public String type;
    public int oncemin;
    public int oncemax;
    public String sellerid;
    public String seller_score;
    public String seller_img;
    public String seller_comment;
    public ArrayList<String> sellermap;
    public String postcomment;
    public Boolean favorite;
    public int sells_count;    
    public String yungou;    
    /**服务经销商数量*/
    public int sub_sellercount;
    /**已成交的商品数量*/
    public int succ_buyers;
    public String city;
    public NeedKnow needKnow;
    public String flag;
    
    /**
     * Uses only id, so a null id hashes to 31 and all id-less deals compare equal.
     */
    public int hashCode() {
        return 31+((this.id == null) ? 0 : this.id.hashCode());
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Deal other = (Deal)obj;
            if (this.id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!this.id.equals(other.id)) {
                return false;
            }
        }
        return true;
    } 
    
    public String city_place_region;
    public String city_place_street;
    
    public String category ;
    public boolean allinone ;
    /**
     * These four lists start empty for every instance, whichever constructor runs, so callers can
     * add without a null check; imgs below has no initializer and starts null.
     */
    public ArrayList<PhysicalAttr> physicalAttrs = new ArrayList<PhysicalAttr>() ;
    public ArrayList<DealTag> tags = new ArrayList<DealTag>();
    public ArrayList<Cut> cuts = new ArrayList<Cut>() ;
    public ArrayList<Pakage> deal_pack = new ArrayList<Pakage>();
    public boolean multibuy ;
    public ArrayList<String> imgs ;
    public Deal(String name,ArrayList<String> imgs,String intro) {
        // Delegates to the no-arg constructor; field initializers run for any constructor, so the
        // four lists are created either way before name, imgs and intro are set.
        this();
        this.name=name;
        this.imgs=imgs;
        this.intro=intro;
    }

    public String intro;
    public Deal() {
    }

}

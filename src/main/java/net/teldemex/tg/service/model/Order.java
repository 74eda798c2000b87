/*
 * Serializable order record: mostly string-typed amounts and statuses, with links to the
 * consignee, express method, seller, product Deal and a list of chosen PhysicalAttrSub options.
 * Identity depends on orderid only. The no-arg constructor prepares an empty option list; the
 * orderid constructor builds a lightweight key object.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    private static final long serialVersionUID = -3582443190742445486L;
    public String orderid;
    public String productid;
    public String productnum;
    public String productprice;
    /**
     * Prices and amounts are kept as strings, so any arithmetic needs parsing first.
     */
    public String paymoney;
    public Consignee consignee;
    public String sellername;
    public String expressname;
    public String expressprice;
    public String process;
    public String addressid;
    public Express express;
    public String expresstype;
    public String userid;
    public String username;
    public String totalprice;
    public String status;
    public String buytime;
    public String img;
    public String extmsg;
    public String extmsg_reply;
    public String expresstime;
    public String paytype;
    public String paytime;
    public String refund;
    public String refundstatus;
    public String refundmoney;
    public String comment;
    public String invoice;
    public String pay;
    public Seller seller_info;
    public String yungou_numbers;
    
    public Deal product;
    public ArrayList<PhysicalAttrSub> dsp;
    public Order() {
        dsp = new ArrayList<PhysicalAttrSub>();
    }
    
    /**
     * Sets only orderid; dsp stays null here, so code iterating dsp must handle that, yet the
     * instance still equals any full Order with the same orderid.
     */
    public Order(String orderid) {
        this.orderid = orderid;
    }
    
    public int hashCode() {
        return 31+((orderid == null) ? 0 : orderid.hashCode());
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Order other = (Order)obj;
            if (orderid == null) {
                if (other.orderid != null) {
                    return false;
                }
            } else if (!orderid.equals(other.orderid)) {
                return false;
            }
        }
        return true;
    }
}

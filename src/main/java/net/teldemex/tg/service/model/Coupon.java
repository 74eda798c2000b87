/*
 * One coupon: order, number, password and period strings, plus the Deal it belongs to.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orderid;
    public String number;
    public String password;
    public String perioddate;
    public Deal deal;
}

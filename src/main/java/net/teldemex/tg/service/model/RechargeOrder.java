/*
 * Serializable holder of a recharge order's ids, money, user, payment and times, all kept as
 * strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class RechargeOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orderid;
    public String money;
    public String createtime;
    public String userid;
    public String payment;
    public String paytime;
    public String id;
}

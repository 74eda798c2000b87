/*
 * Serializable holder of a user's profile, balance and counters, filled field by field; money and
 * scores are strings, the counters are ints, and level is a boxed Integer that may be null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Account implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String email;
    public String phone;
    public String lotteryphone;
    public String qq;
    public String money;
    /**
     * In AccountTest, clearing role_type while role_id stays set hides the seller group on the My
     * tab.
     */
    public String role_id;
    public String role_type;
    public String scores;
    public String cart_count;
    public Integer level;
    public int favorites;
    public int yespay;
    public int nopay;
    public int refund;
    public int coupons;
    public int prizesnum;
}

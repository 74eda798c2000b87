/*
 * One rebate friend: uid, name, money totals, registration time, phone and is_seller flag, all
 * kept as strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class RebateFriend implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
    public String uname;
    public String total_money;
    public String salary_money;
    public String regtime;
    public String phone;
    public String is_seller;
}

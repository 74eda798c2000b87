/*
 * One rebate record: id, user name, amounts, rate, type and time, all kept as strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Rebate implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String uname;
    public String deal_money;
    public String salary_pre;
    public String salary_money;
    public String type;
    public String addtime;
}

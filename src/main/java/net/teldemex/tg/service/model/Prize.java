/*
 * One prize entry: order, product and user ids, times, flag, image and number, all kept as strings
 * and null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Prize implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orderid;
    public String productid;
    public String userid;
    public String buytime;
    public String flag;
    public String img;
    public String overtime;
    public String begintime;
    public String number;
}

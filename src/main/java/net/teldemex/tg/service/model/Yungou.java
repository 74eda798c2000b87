/*
 * One yungou item: id, flag, name, image, prices, order, sales counts, status and display, all
 * kept as strings, so callers parse any numbers.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Yungou implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String flag;
    public String name;
    public String img;
    public String price;
    public String nowprice;
    public String order;
    public String yungou;
    public String totalSalesNum;
    public String realSalesNum;
    public String remainSalesNum;
    public String status;
    public String display;
}

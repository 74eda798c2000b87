/*
 * One cart line, with strings for ids, flag and image, a double price and weight, and int quantity
 * and stock fields.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cart implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String flag;
    public String sellerid;
    public String img_url;
    public String weightunit;
    public String type;
    public double nowprice;
    public double weight;
    public int num;
    public int oncemin;
    public int oncemax;
    public int surplus;
    /**
     * Starts as an empty list, not null, so attributes can be added at once.
     */
    public List<PhysicalAttr> entity = new ArrayList<PhysicalAttr>();
}

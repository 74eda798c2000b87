/*
 * One special with id, name, intro, picture, type and link, plus a page of its deals: product
 * starts empty, not null, beside paging ints and the paged flag.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Special implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String intro;
    public String pic;
    public String type;
    public String link;
    public ArrayList<Deal> product = new ArrayList<Deal>();
    public int total;
    public int perpage;
    public int pageall;
    public int pagenow;
    public boolean paged;
}

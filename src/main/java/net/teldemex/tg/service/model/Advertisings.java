/*
 * One page of adverts: the list starts empty rather than null, and paging ints, a paged flag and a
 * time int sit beside it.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Advertisings implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<Advertising> listAdvert = new ArrayList<Advertising>();
    public int total;
    public int perpage;
    public int pageall;
    public int pagenow;
    public boolean paged;
    public int time;
}

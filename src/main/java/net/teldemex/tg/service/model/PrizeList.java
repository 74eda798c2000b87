/*
 * One page of prizes; listPrize starts empty, not null, beside the total, perpage, pageall and
 * pagenow ints and the paged flag.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PrizeList implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<Prize> listPrize = new ArrayList<Prize>();
    public int total;
    public int perpage;
    public int pageall;
    public int pagenow;
    public boolean paged;
}

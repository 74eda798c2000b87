/*
 * One page of payments: listPayment starts empty rather than null, beside the total, perpage,
 * pageall and pagenow ints and the paged flag.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentList implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<Payment> listPayment = new ArrayList<Payment>();
    public int total;
    public int perpage;
    public int pageall;
    public int pagenow;
    public boolean paged;
}

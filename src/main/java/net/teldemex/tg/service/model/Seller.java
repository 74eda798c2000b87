/*
 * Serializable holder of one seller: contact, address, map, category, price and coordinate fields
 * are strings, commentscore is a float, and is_paybill a boxed Integer that may be null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Seller implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String userid;
    public String sellername;
    public String sellerphone;
    public String selleraddress;
    public String sellerurl;
    public String sellermap;
    public String area;
    public String img;
    public String price_avg;
    public String trade_time;
    public String category;
    public String street;
    public String commentnums;
    public String longitude;
    public String latitude;
    public String assure_money;
    public String gdistance;
    /**
     * This list and the two below are not initialised, so they stay null until assigned rather
     * than empty.
     */
    public ArrayList<String> imgs;
    public float commentscore;
    public Integer is_paybill;
    public ArrayList<Deal> sellerproduct;
    public ArrayList<Evaluation> sellerEvaluations;
}

/*
 * Eight string fields describing a deal's terms, each null until set; nothing here parses or
 * defaults them.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class NeedKnow implements Serializable {
    private static final long serialVersionUID = 1L;
    public String valid_date;
    public String usetime;
    public String unuse_time;
    public String reminder;
    public String seller_service;
    public String distribution;
    public String after_sales;
    public String special;
}

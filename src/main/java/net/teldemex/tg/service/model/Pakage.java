/*
 * Serializable holder of a package's name, number and price, all kept as strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Pakage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String pack_name;
    public String pack_num;
    public String pack_price;
}

/*
 * Serializable holder of one yungou outcome: product, name, image, winning flag and the winner's
 * phone, number and username, all strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class YungouResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String productid;
    public String flag;
    public String name;
    public String img;
    public String yungou;
    public String isZhongJiage;
    public String phone;
    public String number;
    public String username;
}

/*
 * Serializable holder of a draw's pid, uid, phone, number, username and result strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class PrizeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String pid;
    public String uid;
    public String phone;
    public String number;
    public String username;
    public String result;
}

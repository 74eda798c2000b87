/*
 * Serializable pair of strings named buy_pre and sell_pre, null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Divided implements Serializable {
    private static final long serialVersionUID = 1L;
    public String buy_pre;
    public String sell_pre;
}

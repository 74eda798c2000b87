/*
 * Serializable holder of two boolean settings, both false until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Company implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean closemail;
    public boolean default_cart;
}

/*
 * Serializable holder of a reply's status, message and url strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Wallet implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String message;
    public String url;
}

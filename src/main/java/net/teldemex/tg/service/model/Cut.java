/*
 * Serializable holder of a double amount, flag and description strings, and an enable switch.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Cut implements Serializable {
    private static final long serialVersionUID = 1L;
    public double cut;
    public String flag;
    public boolean enable;
    public String desc;
}

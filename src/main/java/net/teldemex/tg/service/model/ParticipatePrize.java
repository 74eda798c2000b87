/*
 * Serializable holder of three strings, result, flag and prizenumber, each null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class ParticipatePrize implements Serializable {
    private static final long serialVersionUID = 1L;
    public String result;
    public String flag;
    public String prizenumber;
}

/*
 * Serializable holder of a sort option's key, name, title and dir strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class SortKey implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String name;
    public String title;
    public String dir;
}

/*
 * Serializable holder of a tag's id, name and desc strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class DealTag implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String desc;
}

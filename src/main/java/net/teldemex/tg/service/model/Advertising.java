/*
 * Serializable holder of one advert's image, link, text and pid strings, each null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Advertising implements Serializable {
    private static final long serialVersionUID = 1L;
    public String image;
    public String link;
    public String text;
    public String pid;
}

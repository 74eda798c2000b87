/*
 * Serializable option value under an attribute, with a price adjustment and binding flag; it
 * defines no equals, so instances compare by reference.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class PhysicalAttrSub implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String cat_id;
    public String name;
    public Boolean binding;
    public Double price_moves;
    
    /**
     * Argument order puts price_moves before binding.
     */
    public PhysicalAttrSub(String id, String cat_id, String name,
            Double price_moves,Boolean binding) {
        this.id = id;
        this.cat_id = cat_id;
        this.name = name;
        this.price_moves = price_moves;
        this.binding =binding;
    }

    public PhysicalAttrSub() {
    }
}

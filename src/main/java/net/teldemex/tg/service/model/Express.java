/*
 * Serializable shipping-method record with a first-unit price and a continuation price per unit,
 * plus a UI selection flag; two instances are equal whenever their id values match.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Express implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Boxed prices and units are null until set, and unboxing a null throws, so arithmetic on them
     * needs a null check first.
     */
    public Double firstprice;
    public Integer firstunit;
    public Double continueprice;
    public Integer continueunit;
    public String detail;
    public boolean isSelect=false;
    public int hashCode() {
        return 31+((id == null) ? 0 : id.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Express other = (Express)obj;
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!id.equals(other.id)) {
                return false;
            }
        }
        return true;
    }
}

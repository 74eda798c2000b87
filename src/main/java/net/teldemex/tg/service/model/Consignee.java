/*
 * Serializable delivery-address record for a recipient, with a UI selection flag; equality and
 * hash code use only id, so edits to name or address do not change how an instance matches in sets
 * or lists.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Consignee implements Serializable{
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String phone;
    public String region;
    public String region_loc;
    public String owner;
    public String zip;
    public String address;
    /**
     * Selection state starts false and is not part of equality.
     */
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
            Consignee other = (Consignee)obj;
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

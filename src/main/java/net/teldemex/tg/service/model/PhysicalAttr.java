/*
 * Serializable product attribute that owns a list of PhysicalAttrSub options and a required flag;
 * instances match one another by id alone.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalAttr implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String product_id;
    public String name;
    public Boolean required;
    /**
     * Starts as an empty ArrayList so options can be appended straight away; it is not part of
     * equals, so two attributes with the same id but different options are equal.
     */
    public List<PhysicalAttrSub> listSub = new ArrayList<PhysicalAttrSub>();
    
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
            PhysicalAttr other = (PhysicalAttr)obj;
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

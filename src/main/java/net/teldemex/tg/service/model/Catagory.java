/*
 * Serializable node in a tree of Catagory records: each instance carries identity, display data
 * and counts, plus a nested sublogs list of further Catagory instances. Equality and hashing
 * depend on id alone.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Catagory implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String parent;
    public int oslcount;
    public int procount;
    public String flag;
    public String iconRaw;
    public long uptime;
    public ArrayList<Catagory> sublogs;

    public Catagory() {
    }

    public Catagory(String id, String name, ArrayList<Catagory> sublogs) {
        this.id = id;
        this.name = name;
        this.sublogs = sublogs;
    }

    /**
     * Hashes only id, matching equals; a null id yields 31, so two id-less instances are equal and
     * collide, and same-id instances with different names collapse to one entry in a HashSet.
     */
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
            Catagory other = (Catagory)obj;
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

/*
 * Serializable city record holding a list of Region entries and a default flag; two cities are
 * equal whenever their cityid values match, whatever their names or regions.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cityid;
    public String cityname;
    public String shorthand;
    public String display;
    /**
     * Boxed Boolean preset to false, so it reads false rather than null unless something assigns
     * null.
     */
    public Boolean isDefault = false;
    public ArrayList<Region> regions;

    public int hashCode() {
        return 31+((cityid == null) ? 0 : cityid.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            City other = (City)obj;
            if (cityid == null) {
                if (other.cityid != null) {
                    return false;
                }
            } else if (!cityid.equals(other.cityid)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Serializable name and code pair whose identity is the code alone, so hash-based collections and
 * list lookups match entries by code.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/**
 * A province, city or district picked for an address. Equal by code, so indexOf(new CityData(code))
 * finds an entry.
 */
public class CityData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String code;

    public CityData() {
    }

    /**
     * Sets only the code, leaving name null, which is enough for a lookup key.
     */
    public CityData(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Uses code only, to agree with equals; a null code hashes to 31, and code "A" (hash 65) gives
     * 96.
     */
    public int hashCode() {
        return 31+((code == null) ? 0 : code.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        CityData other = (CityData)obj;
        // Name plays no part, so two entries with one code and different names are equal, and two
        // null codes are equal.
        return code == null ? other.code == null : code.equals(other.code);
    }
}

/*
 * Serializable payment-method record whose equality and hash code use code, not id, so
 * Payment(code) gives a key equal to any full Payment sharing that code.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Payment implements Serializable {
    public String name;
    public String code;
    public String detail;
    public String id;
    public Payment(String code) {
        this.code = code;
    }
    
    public Payment() {
    }
    /**
     * A null code hashes to 31 and equals any other Payment with a null code.
     */
    public int hashCode() {
        return 31+((code == null) ? 0 : code.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Payment other = (Payment)obj;
            if (code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!code.equals(other.code)) {
                return false;
            }
        }
        return true;
    }
}

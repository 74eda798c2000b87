/*
 * Serializable holder of a scanned coupon's number, flag, result and mutis strings, plus a dsp
 * list that starts empty, not null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QRCoupon implements Serializable {
    private static final long serialVersionUID = 1L;
    public String number;
    public String flag;
    public String result;
    public String mutis;
    public ArrayList<PhysicalAttrSub> dsp = new ArrayList<PhysicalAttrSub>();
}

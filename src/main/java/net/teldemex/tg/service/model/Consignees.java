/*
 * Wraps a list of Consignee entries that starts empty, with no paging fields.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Consignees implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<Consignee> listConsignee = new ArrayList<Consignee>();
}

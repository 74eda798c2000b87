/*
 * Wraps a list of Express entries that starts empty, with no paging fields.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Expreses implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<Express> listExpress = new ArrayList<Express>();
}

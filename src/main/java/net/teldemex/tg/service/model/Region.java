/*
 * One region with id, type, parent links and name, a long update time, and a Street list.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Region implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String type;
    public String parent_type;
    public String parent_id;
    public String name;
    public long timestamp_update;
    /**
     * Not initialised, so it stays null until assigned, unlike the list fields of the paged
     * classes.
     */
    public ArrayList<Street> streets;
}

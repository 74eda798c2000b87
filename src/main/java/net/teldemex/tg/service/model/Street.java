/*
 * One street with id, type, parent links and name.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Street implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String type;
    public String parent_type;
    public String parent_id;
    public String name;
    /**
     * A string here, while Region keeps its update time as a long.
     */
    public String timestamp_update;
}

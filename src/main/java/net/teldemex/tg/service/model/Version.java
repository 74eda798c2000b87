/*
 * Update check reply: newest is a boxed Boolean, so it can be null, beside version, changelog and
 * url strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Version implements Serializable {
    private static final long serialVersionUID = 1L;
    public Boolean newest;
    public String version;
    public String vstring;
    public String changelog;
    public String url;
}

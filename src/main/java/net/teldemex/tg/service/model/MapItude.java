/*
 * Latitude and longitude as boxed Doubles, so either can be null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class MapItude implements Serializable {
    private static final long serialVersionUID = 1L;
    public Double latitude;
    public Double longitude;
}

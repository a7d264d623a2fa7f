/*
 * Holds a string-keyed map of objects, with key constants for a registration id, a registration
 * channel and a database string.
 */
package ru.sollenix.gymapplib.service;

import java.util.HashMap;
import java.util.Map;

public class TransferData {
    public static final String REG_ID      = "registration_id";
    public static final String REG_CHANNEL = "registration_channel";
    public static final String DATABASE_STRING = "database_string";

    private Map<String, Object> map;

    /**
     * Never returns null; if the map was set to null, it returns a new empty map that is not kept,
     * so writes to it don't persist.
     */
    public Map<String, Object> getMap() {
        if(map == null) {
            return new HashMap<String, Object>();
        }
        else {
            return map;
        }
    }

    public TransferData() {
        if(map == null) {
            map = new HashMap<String, Object>();
        }
    }

    /**
     * Replaces the map with the given one, which may be null.
     */
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

}

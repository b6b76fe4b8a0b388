/*
 * Holds one order as read from server JSON. Gson fills the private fields by name, including _id.
 * The getter below turns the creation timestamp string into a Date.
 */
package com.valradex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OrderGroup {
    private String currentStatus;
    private String createdTime;
    private List<OrderItem> items;
    private String _id;

    public Date getCreatedDate() {
        java.util.Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Reads a UTC timestamp with milliseconds and a literal Z. Any failure, including a
            // null createdTime, falls back to epoch zero instead of returning null.
            date = sdf.parse(this.createdTime);

        } catch (Exception ex) {
            date = new Date(0);
        }
        return date;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public String getId() {
        return this._id;
    }
}

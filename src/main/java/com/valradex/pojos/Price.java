package com.valradex.pojos;

/**
 * One pricing tile: its title, its details and its drawable.
 */
public class Price {
    public String title;
    public String description;
    public int resourceId;

    public Price(String title, String description, int resourceId) {
        this.title = title;
        this.description = description;
        this.resourceId = resourceId;
    }
}

package com.valradex;

/**
 * One item of an order: what, how much and where from.
 */
public class OrderItem {
    private String name;
    private String quantity;
    private String place;

    public OrderItem(String name, String quantity, String place) {
        this.name = name;
        this.quantity = quantity;
        this.place = place;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPlace() {
        return place;
    }
}

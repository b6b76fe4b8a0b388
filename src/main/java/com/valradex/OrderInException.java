/*
 * Checked throwable whose toString returns the given message; getMessage stays null.
 */
package com.valradex;

public class OrderInException extends Throwable {

    String data;

    public OrderInException(String msg){
        this.data = msg;
    }

    @Override
    public String toString() {
        return data;
    }
}

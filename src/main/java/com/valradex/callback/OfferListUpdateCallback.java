/*
 * Implementers are told through notifyDataUpdated that offer data changed.
 */
package com.valradex.callback;

public interface OfferListUpdateCallback {
    public void notifyDataUpdated();

}

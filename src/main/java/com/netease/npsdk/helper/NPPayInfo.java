/*
 * A plain mutable holder: the currency stays "CNY" unless set, and a new order's price is 0.
 */
package com.netease.npsdk.helper;

/**
 * The game's order: its CP order id, the price in cents and the currency.
 */
public class NPPayInfo {
    public String orderid;
    public long productPrice;
    public String currencyType = "CNY";

    public String getCurrentcyType() {
        return currencyType;
    }
}

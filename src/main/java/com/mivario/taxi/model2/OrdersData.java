/*
 * Holds a list of OrderCard entries with a separate count value and prints them for logging, with
 * commas only between entries.
 */
package com.mivario.taxi.model2;

import java.util.ArrayList;

public class OrdersData {

    /**
     * count is stored apart from orders.size(), and nothing here keeps the two equal.
     */
    private ArrayList<OrderCard> orders = new ArrayList<>(0);
    private int count = 0;

    public int getCount() {
        return count;
    }

    public ArrayList<OrderCard> getOrders() {
        return orders;
    }

    @Override
    public String toString() {
        String res = "";
        if (orders != null) {
            for (OrderCard card : orders) {
                res += (res.isEmpty()? "" : ",") + card.toString();
            }
        }
        return ("DATA{orders:[" + res + "],count:" + count + "}");
    }

}

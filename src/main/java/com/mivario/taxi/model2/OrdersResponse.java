/*
 * Wraps an OrdersData payload on top of StatusResponse; toString appends the payload's text after
 * the status text.
 */
package com.mivario.taxi.model2;

public class OrdersResponse extends StatusResponse {
    private OrdersData data = new OrdersData();
    public OrdersData getData() { return data; }

    @Override public String toString()
    {
        return super.toString() + ": " + data.toString();
    }
}

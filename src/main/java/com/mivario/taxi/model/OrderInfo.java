package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderCard;

import java.util.ArrayList;

/**
 * Plain order data: quantity defaults to 1 and stops starts as an empty list.
 */
public class OrderInfo {

    public boolean enabled = false;
    public long timestamp = 0;
    public String comment = null;
    public int quantity = 1;
    public boolean visible = true;
    public ArrayList<OrderCard> stops = new ArrayList<OrderCard>(0);

}

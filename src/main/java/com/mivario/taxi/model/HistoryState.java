package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderCard;

import java.util.ArrayList;

/**
 * History data: page defaults to 1 and orders starts as an empty list.
 */
public class HistoryState {

    public boolean cleared = false;
    public long lastUpdate = 0;
    public String message = null;
    public int page = 1;
    public boolean hasMore = true;
    public ArrayList<OrderCard> orders = new ArrayList<OrderCard>(0);

}

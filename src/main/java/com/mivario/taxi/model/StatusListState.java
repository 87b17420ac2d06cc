package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderCard;

import java.util.ArrayList;

/**
 * Status list data: orders starts as an empty list and statusMessage as null.
 */
public class StatusListState {

    public boolean visible = false;
    public boolean statusVisible = false;
    public long lastUpdate = 0;
    public String statusMessage = null;
    public ArrayList<OrderCard> orders = new ArrayList<OrderCard>(0);
}

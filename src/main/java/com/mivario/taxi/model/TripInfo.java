package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderCard;

import java.util.ArrayList;

/**
 * Plain trip data: route starts as an empty list and note as null.
 */
public class TripInfo {

    public boolean paid = false;
    public boolean cancelled = false;
    public long startTime = 0;
    public String note = null;
    public ArrayList<OrderCard> route = new ArrayList<OrderCard>(0);
}

package com.mivario.taxi.model;

import com.mivario.taxi.model2.Order;

import java.util.ArrayList;

public class FilterState {

    public boolean loaded = false;
    public String lastQuery = null;
    public Order filter = new Order();                       // Текущие значения полей фильтра
    public ArrayList<Boolean> flags = new InitialFlagList(this, 2);

    /**
     * Assigns a new list rather than clearing, so holders of the old list keep their values.
     */
    public void resetFlags() {
        flags = new ResetFlagList(this, 2);
    }
}

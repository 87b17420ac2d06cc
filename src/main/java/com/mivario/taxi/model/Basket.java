package com.mivario.taxi.model;

import com.mivario.taxi.model2.Taxi;

import java.util.ArrayList;

public class Basket {

    public ArrayList<Taxi> entries = new ArrayList<Taxi>(0);
    public long total = 0;
    public String label = null;
    public int pageSize = 1;
    public boolean hasMore = true;
    public int page = 1;
    public int sortOrder = 0;
    public int errorCode = 0;

    /**
     * Clears entries in place and restores the paging defaults. total and label are left
     * unchanged.
     */
    public void reset() {
        entries.clear();
        pageSize = 1;
        hasMore = true;
        page = 1;
        sortOrder = 0;
        errorCode = 0;
    }
}

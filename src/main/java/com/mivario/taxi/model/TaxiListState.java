package com.mivario.taxi.model;

import com.mivario.taxi.model2.Taxi;

import java.util.ArrayList;

public class TaxiListState {

    public ArrayList<Taxi> entries = new ArrayList<Taxi>(0);
    public long loadedTime = 0;
    public String label = null;
    public int nextPage = 1;
    public boolean hasMore = true;
    public int page = 1;
    public int firstPageCount = 0;
    public int nextPagesCount = 0;

    /**
     * Clears entries in place and restores the paging defaults. loadedTime and label are left
     * unchanged.
     */
    public void reset() {
        entries.clear();
        nextPage = 1;
        hasMore = true;
        page = 1;
        firstPageCount = 0;
        nextPagesCount = 0;
    }
}

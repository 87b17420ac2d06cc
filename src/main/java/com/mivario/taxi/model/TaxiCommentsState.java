package com.mivario.taxi.model;

import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.model2.TaxiStats;

import java.util.ArrayList;

/**
 * Starts at page 1, with more pages to load and no comments.
 */
public class TaxiCommentsState {

    public Taxi taxi = new Taxi();
    public ArrayList<RateDetail> comments =
            new ArrayList<RateDetail>(0);
    public TaxiStats stats = new TaxiStats();
    public long loadedTime = 0;
    public int page = 1;
    public boolean hasMore = true;
}

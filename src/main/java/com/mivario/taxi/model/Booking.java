package com.mivario.taxi.model;

import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.model2.TaxiStats;

import java.util.ArrayList;

/**
 * Defaults describe a paid single booking with empty header, items and summary.
 */
public class Booking {

    public Taxi taxi = new Taxi();
    public ArrayList<RateDetail> comments =
            new ArrayList<RateDetail>(0);
    public TaxiStats stats = new TaxiStats();
    public long loadedTime = 0;
    public int count = 1;
    public boolean paid = true;
}

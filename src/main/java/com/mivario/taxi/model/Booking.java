package com.mivario.taxi.model;

import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.model2.TaxiStats;

import java.util.ArrayList;

/**
 * Defaults describe a paid single booking with empty header, items and summary.
 */
public class Booking {

    public Taxi header = new Taxi();
    public ArrayList<RateDetail> items =
            new ArrayList<RateDetail>(0);
    public TaxiStats summary = new TaxiStats();
    public long timestamp = 0;
    public int count = 1;
    public boolean paid = true;
}

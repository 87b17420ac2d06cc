/*
 * Holds a list of Taxi entries with a separate count value and prints them for logging, with
 * commas only between entries.
 */
package com.mivario.taxi.model2;

import java.util.ArrayList;

public class TaxiListData {

    private ArrayList<Taxi> taxi = new ArrayList<>(0);
    /**
     * count is stored apart from taxi.size(), and nothing here keeps the two equal.
     */
    private int count = 0;

    public int getCount() {
        return count;
    }

    public ArrayList<Taxi> getTaxi() {
        return taxi;
    }

    @Override
    public String toString() {
        String res = "";
        if (taxi != null) {
            for (Taxi t : taxi) {
                res += (res.isEmpty() ? "" :",") + t.toString();
            }
        }
        return ("DATA{taxi:[" + res + "],count:" + count + "}");
    }

}

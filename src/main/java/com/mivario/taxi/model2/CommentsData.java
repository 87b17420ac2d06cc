/*
 * Pairs a list of RateDetail comments with a TaxiStats block, each non-null by default, and prints
 * both together for logging.
 */
package com.mivario.taxi.model2;

import java.util.ArrayList;

public class CommentsData {

    private ArrayList<RateDetail> comments = new ArrayList<>(0);
    private TaxiStats stat = new TaxiStats();

    public ArrayList<RateDetail> getComments() {
        return comments;
    }

    public TaxiStats getStat() {
        return stat;
    }

    @Override
    public String toString() {
        String comm = "";
        if (comments != null) {
            for (RateDetail c : comments) {
                // The comma is added only after the first entry, so an empty list prints as
                // comments:[].
                comm += (comm.isEmpty() ? "" : ",") + c.toString();
            }
        }
        return ("DATA{" +
                "comments:[" + comm + "],stat:" + stat.toString() +
                "}");
    }

}

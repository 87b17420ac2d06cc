/*
 * Holds a list of RoutePoint entries with a separate count value and prints them for logging, with
 * commas only between entries.
 */
package com.mivario.taxi.model2;

import java.util.ArrayList;

public class PointsData {

    /**
     * count is stored apart from points.size(), and nothing here keeps the two equal.
     */
    private ArrayList<RoutePoint> points = new ArrayList<>(0);
    private int count = 0;

    public int getCount() {
        return count;
    }

    public ArrayList<RoutePoint> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        String res = "";
        if (points != null) {
            for (RoutePoint point : points) {
                res += (res.isEmpty()? "" : ",") + point.toString();
            }
        }
        return ("DATA{points:[" + res + "],count:" + count + "}");
    }

}

/*
 * Wraps a PointsData payload on top of StatusResponse; toString appends the payload's text after
 * the status text.
 */
package com.mivario.taxi.model2;

public class PointsResponse extends StatusResponse {
    private PointsData data = new PointsData();
    public PointsData getData() { return data; }

    @Override public String toString()
    {
        return  super.toString() + ": " + data.toString();
    }
}

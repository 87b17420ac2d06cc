/*
 * Wraps a TaxiListData payload on top of StatusResponse; toString appends the payload's text after
 * the status text.
 */
package com.mivario.taxi.model2;

public class TaxiListResponse extends StatusResponse {
    private TaxiListData data = new TaxiListData();
    public TaxiListData getData() { return data; }

    @Override public String toString()
    {
        return super.toString() + ": " + data.toString();
    }
}

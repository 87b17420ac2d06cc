/*
 * Adds an integer payload, default 0, to StatusResponse and appends it to the parent's log text as
 * DATA{n}.
 */
package com.mivario.taxi.model2;

public class CountResponse extends StatusResponse {

    private int data = 0;

    public int getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + ": DATA{" + Integer.toString(data) + "}";
    }

}

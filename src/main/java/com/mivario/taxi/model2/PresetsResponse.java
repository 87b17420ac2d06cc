/*
 * Wraps a Presets payload on top of StatusResponse; toString appends the payload's text after the
 * status text.
 */
package com.mivario.taxi.model2;

public class PresetsResponse extends StatusResponse {
    private Presets data = new Presets();
    public Presets getData() { return data; }

    @Override public String toString()
    {
        return  super.toString() + ": " + data.toString();
    }
}

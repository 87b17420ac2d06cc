/*
 * A StatusResponse whose payload is plain text; an unset payload prints as DATA{null}.
 */
package com.mivario.taxi.model2;

public class TextEntity extends StatusResponse {
    private String data = null;
    public String getData() { return data; }

    @Override public String toString()
    {
        return  super.toString() + ": DATA{" + data + "}";
    }
}

/*
 * Adds a TariffPrice payload, non-null by default, to StatusResponse and appends its text after
 * the parent's log text.
 */
package com.mivario.taxi.model2;

public class PriceResponse extends StatusResponse {

    private TariffPrice data = new TariffPrice();

    public TariffPrice getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + data.toString();
    }

}

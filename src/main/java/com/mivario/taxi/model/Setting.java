package com.mivario.taxi.model;

import com.mivario.taxi.model2.TariffEnabled;

public class Setting {

    public TariffEnabled tariff;
    public String state = null;
    public String value = null;
    public float rate = 0;
    public long time = 0;

    /**
     * A null state counts as off, and the match is case-sensitive.
     */
    public boolean isSwitchedOn() {
        return state != null && state.equals("on");
    }

    /**
     * Null or non-numeric text gives false. For example, "2.5" gives true and "0" gives false.
     */
    public boolean hasPositiveValue() {
        return value != null && value.matches("^[0-9\\.\\-]+$") && Float.valueOf(value) > 0;
    }
}

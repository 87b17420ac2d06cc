/*
 * Settings holder. The status counts as valid only when state is "on", and the rating counts as
 * valid only when it is a numeric string above zero.
 */
package com.mivario.taxi.model;

import com.mivario.taxi.model2.TariffEnabled;

public class Setting {

    public TariffEnabled tariffs;
    public String state = null;
    public String rating = null;
    public float discount = 0;
    public long time = 0;

    public boolean isStatusValid() {
        return state != null && state.equals("on");
    }

    public boolean isRatingValid() {
        // The regex runs first, so "abc" fails without Float.valueOf being reached. "4.5" passes,
        // and "-1" passes the regex but fails the check for a value above zero.
        return rating != null && rating.matches("^-?([0-9]+\\.?[0-9]*|\\.[0-9]+)$") && Float.valueOf(rating) > 0;
    }
}

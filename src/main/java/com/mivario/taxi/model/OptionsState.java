/*
 * Holds the option list and a summary of the selection. reset() deselects each option in place and
 * zeroes the count and the index, keeping the same list.
 */
package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderOption;

import java.util.ArrayList;

public class OptionsState {

    public ArrayList<OrderOption> options =                               // Список опций
    new ArrayList<OrderOption>(0);
    public int selectedCount = 0;
    public String optionsIndex = "";

    public void reset() {
        for (OrderOption option : options) {
            option.isSelected(false);
        }
        selectedCount = 0;
        optionsIndex = "";
    }
}

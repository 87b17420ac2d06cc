package com.mivario.taxi.model;

import com.mivario.taxi.model2.OrderOption;

import java.util.ArrayList;

public class OptionsState {

    public ArrayList<OrderOption> options =                               // Список опций
    new ArrayList<OrderOption>(0);
    public int selectedIndex = 0;
    public String selectedCode = "";

    /**
     * Unselects every option and resets index to 0 and code to empty. The options list itself is
     * kept.
     */
    public void clearSelection() {
        for (OrderOption option : options) {
            option.isSelected(false);
        }
        selectedIndex = 0;
        selectedCode = "";
    }
}

/*
 * Form state for price loading, price errors and the current order, plus two visibility flags.
 * resetToVisible replaces the flag list with a fresh one of two false entries.
 */
package com.mivario.taxi.model;

import com.mivario.taxi.model2.Order;

import java.util.ArrayList;

public class OrderFormState {

    public boolean priceLoading = false;
    public String priceError = null;
    public Order order = new Order();                        // Текущие значения полей заказа
    public ArrayList<Boolean> toVisible = new InitialFlagList(this, 2);

    public void resetToVisible() {
        toVisible = new ResetFlagList(this, 2);
    }
}

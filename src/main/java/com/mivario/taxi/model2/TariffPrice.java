/*
 * Holds the price of each tariff class and a discount fraction. getPrice maps class index 0, 1 or
 * 2 to the econom, comfort or business price, which Order.calculatePrice uses as its base before
 * options and discount.
 */
package com.mivario.taxi.model2;

// цены на тарифы и скидка
public class TariffPrice {

    private int econom = 0;
    private int comfort = 0;
    private int business = 0;
    /**
     * A fraction subtracted from 1 in Order.calculatePrice: 0.1 takes 10 percent off, and 0 or
     * less takes nothing off.
     */
    private float discount = 0;

    public float getDiscount() {
        return discount;
    }

    // цена тарифа по его индексу, 0 для неизвестного индекса
    public int getPrice(int orderClassIndex) {
        // Stays 0 when the index matches no case, so an unknown class prices at zero.
        int res = 0;
        switch (orderClassIndex) {
            case 0:
                res = econom;
                break;
            case 1:
                res = comfort;
                break;
            case 2:
                res = business;
                break;
            default:
        }
        return res;
    }

    @Override
    public String toString() {
        return ("{econom:" + econom + "," +
                "comfort:" + comfort + "," +
                "business:" + business + "," +
                "discount:" + discount + "}");
    }

}

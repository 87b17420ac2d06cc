/*
 * Carries the client's rating, status and discount together with the available tariff classes and
 * options.
 */
package com.mivario.taxi.model2;

import java.util.ArrayList;

// рейтинг, статус и скидка клиента, доступные тарифы и опции
public class Presets {

    /**
     * Every reference field here starts as null, unlike the other holders, so each getter can
     * return null.
     */
    private String userRating = null; // рейтинг клиента
    private String userStatus = null; // статус клиента
    private float userDiscount = 0; // скидка клиента
    private TariffEnabled tariffEnabled = null; // доступные тарифы
    private ArrayList<OrderOption> options = null; // доступные опции

    public ArrayList<OrderOption> getOptions() {
        return options;
    }

    public TariffEnabled getTariffEnabled() {
        return tariffEnabled;
    }

    /**
     * A zero discount is the default.
     */
    public float getUserDiscount() {
        return userDiscount;
    }

    public String getUserRating() {
        return userRating;
    }

    public String getUserStatus() {
        return userStatus;
    }

    @Override
    public String toString() {
        String opt = "";
        // A null options list prints as an empty options entry instead of failing.
        if (options != null) {
            for (OrderOption o : options) {
                opt += (opt.isEmpty() ? "" : ",") + o.toString();
            }
        }
        return ("PRESETS{" +
                "rating:" + userRating + "," +
                "status:" + userStatus + "," +
                "discount:" + userDiscount + "," +
                "tariffs:" + String.valueOf(tariffEnabled) + "," +
                "options:" + opt +
                "}");
    }

}

/*
 * Holds a taxi's comment and rating counts and three float rates for car, driver and service. All
 * of them start at zero and can only be read, and toString writes them as a compact STAT{...}
 * text.
 */
package com.mivario.taxi.model2;

public class TaxiStats {
    private int commentsCount = 0;
    private int ratesCount = 0;
    private float rateCar = 0;
    private float rateDriver = 0;
    private float rateService = 0;

    public int getCommentsCount() { return commentsCount; }
    public int getRatesCount() { return ratesCount; }
    public float getRateCar() { return rateCar; }
    public float getRateDriver() { return rateDriver; }
    public float getRateService() { return rateService; }

    @Override public String toString()
    {
        return "STAT{comments:" + commentsCount
                + ",rates:" + ratesCount
                + ",car:" + rateCar
                + ",driver:" + rateDriver
                + ",service:" + rateService + "}";
    }
}

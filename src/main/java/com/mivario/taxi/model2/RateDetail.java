package com.mivario.taxi.model2;

public class RateDetail {

    private float car = 0; // оценка машины
    private float driver = 0; // оценка водителя
    private float service = 0; // оценка обслуживания
    private String comment = ""; // комментарий
    private String ago = "";

    public String getAgo() {
        return ago;
    }

    // средний рейтинг по всем параметрам
    public float getAvg() {
        // Averages all three rates even when some are 0. For example, 5, 4 and 0 give 3.0.
        return (car + driver + service) / 3.f;
    }

    public float getCar() {
        return car;
    }

    public String getComment() {
        return comment;
    }

    public float getDriver() {
        return driver;
    }

    public float getService() {
        return service;
    }

    // считает заказ оцененным, если все рейтинги более нуля
    public boolean isRated() {
        return (car > 0 && driver > 0 && service > 0);
    }

    public void setCar(float car) {
        this.car = car;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDriver(float driver) {
        this.driver = driver;
    }

    public void setService(float service) {
        this.service = service;
    }

    /**
     * ago is not written. A null comment is written as an empty string, any other escaped.
     */
    public String toJson() {
        return ("{ \"car\": \"" + Float.toString(car) + "\"," +
                " \"driver\": \"" + Float.toString(driver) + "\"," +
                " \"service\": \"" + Float.toString(service) + "\"," +
                " \"comment\": \"" + (comment == null ? "" : JsonText.escape(comment)) + "\" }");
    }

    /**
     * Unlike toJson, this includes ago.
     */
    @Override
    public String toString() {
        return ("RATEDETAIL{" +
                "car:" + Float.toString(car) + "," +
                "driver:" + Float.toString(driver) + "," +
                "service:" + Float.toString(service) + "," +
                "comment:" + comment + "," +
                "ago:" + ago +
                "}");
    }

}

/*
 * Holds one car's id, name and number, with the number kept both whole and in three parts (pre,
 * digits, post). Every field starts as zero or an empty string, and the class renders itself
 * either as a JSON object or as a short log string.
 */
package com.mivario.taxi.model2;

public class Car {

    private int carId = 0;
    private String number = "";
    private String numberPre = "";
    private String numberDigits = "";
    private String numberPost = "";
    private String name = "";

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberDigits() {
        return numberDigits;
    }

    public String getNumberPost() {
        return numberPost;
    }

    public String getNumberPre() {
        return numberPre;
    }

    /**
     * The text fields are written as stored, escaped for JSON.
     */
    public String toJson() {
        // carId is written as a quoted string rather than a JSON number, so a fresh car gives
        // "carId": "0".
        return ("{ " +
                "\"carId\": \"" + Integer.toString(carId) + "\", " +
                "\"number\": \"" + JsonText.escape(number) + "\", " +
                "\"numberPre\": \"" + JsonText.escape(numberPre) + "\", " +
                "\"numberDigits\": \"" + JsonText.escape(numberDigits) + "\", " +
                "\"numberPost\": \"" + JsonText.escape(numberPost) + "\", " +
                "\"name\": \"" + JsonText.escape(name) + "\" }");
    }

    @Override
    public String toString() {
        // Only carId, number and name go into the log text; the three number parts are left out,
        // and nothing is escaped.
        return "CAR{carId:" + Integer.toString(carId) + ",number:" + number + ",name:" + name + "}";
    }

}

/*
 * Holds one taxi service or driver, with its flags stored as strings. A status of "on" means
 * active, and isDriver and enabled use "yes". The boolean getters compare against those exact
 * strings, so any other value, null included, reads as false. The decoded image bitmap sits beside
 * the image name, but toString and toJson both leave it out, and toString also omits isDriver.
 */
package com.mivario.taxi.model2;

import android.graphics.Bitmap;

public class Taxi
{
    private int taxiId = 0;
    private String name = "";
    private float rating = 0;
    private String status = "off";
    private String city = "";
    private String image = "";
    /**
     * Set later through setImageBitmap; the status adapter shows a placeholder while it is null.
     */
    private Bitmap imageBitmap = null;
    private String isDriver = "no";
    private String phoneShort = "";
    private String phoneLong = "";
    private String enabled = "no";

    public int getTaxiId() { return taxiId; }
    /**
     * A null name reads as empty, unlike the other string getters, which return their field
     * unchanged.
     */
    public String getName() { return name != null ? name : ""; }
    public float getRating() { return rating; }
    public String getStatus() { return status; }
    public boolean isActive() { return status != null && status.equals("on"); }
    public String getCity() { return city; }
    public String getImage() { return image; }
    public Bitmap getImageBitmap() { return imageBitmap; }
    public void setImageBitmap(Bitmap v) { imageBitmap = v; }
    public boolean isDriver() { return isDriver != null && isDriver.equals("yes"); }
    public String getPhoneShort() { return phoneShort; }
    public String getPhoneLong() { return phoneLong; }
    public boolean isEnabled() { return enabled != null && enabled.equals("yes"); }
    /**
     * A setter that shares the getter's name; it stores "yes" or "no".
     */
    public void isEnabled(boolean v) { enabled = v ? "yes" : "no"; }

    @Override public String toString()
    {
        return "TAXI{taxiId:" + Integer.toString(taxiId) + ",name:" + name + ",rating:" + Float.toString(rating)
                + ",status:" + status + ",city:" + city + ",image:" + image
                + ",short:" + phoneShort + ",long:" + phoneLong+ ",enabled:" + enabled + "}";
    }

    public String toJson()
    {
        // Every value is written as a quoted JSON string, the numeric id and rating included. Only
        // city and image are guarded against null before escaping.
        return "{ \"taxiId\": \"" + Integer.toString(taxiId)
                + "\", \"name\": \"" + JsonText.escape(name)
                + "\", \"rating\": \"" + Float.toString(rating)
                + "\", \"status\": \"" + JsonText.escape(status)
                + "\", \"city\": \"" + JsonText.escape(city != null ? city : "")
                + "\", \"image\": \"" + JsonText.escape(image != null ? image : "")
                + "\", \"isDriver\": \"" + JsonText.escape(isDriver)
                + "\", \"phoneShort\": \"" + JsonText.escape(phoneShort)
                + "\", \"phoneLong\": \"" + JsonText.escape(phoneLong)
                + "\", \"enabled\": \"" + JsonText.escape(enabled)
                + "\" }";
    }
}

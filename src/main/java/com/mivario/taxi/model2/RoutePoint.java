/*
 * Describes one route point: type, city and point codes with their display names, an extra name,
 * coordinates and a comment. All text starts empty and both coordinates start at zero. A point
 * counts as set only when both coordinates are positive, and Order uses that test to choose which
 * points to send and whether a route is defined. is() compares two points by coordinates alone.
 */
package com.mivario.taxi.model2;

public class RoutePoint {

    private String type;
    private int typeId;
    private String city;
    private String cityName;
    private String point;
    private String pointName;
    private String extraName;
    private float lat;
    private float lng;
    private String comment;

    public RoutePoint() {
        // The chained assignment gives every one of these text fields the same empty string.
        this.type = this.point = this.pointName = this.extraName = comment = "";
        this.typeId = 0;
        this.lat = this.lng = 0;
        this.city = this.cityName = "";
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getComment() {
        return comment;
    }

    public String getExtraName() {
        return extraName;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public String getPoint() {
        return point;
    }

    public String getPointName() {
        return pointName;
    }

    public String getType() {
        return type;
    }

    // совпадение точек по координатам
    public boolean is(RoutePoint point) {
        // Uses exact float equality. Points a tiny distance apart do not match, while points with
        // different names at equal coordinates do.
        return (point != null && point.getLat() == this.lat && point.getLng() == this.lng);
    }

    public boolean isComplete() {
        // The zero coordinates of a fresh point count as unset, and so does any point with a
        // negative latitude or longitude.
        return lat > 0 && lng > 0;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Every text is escaped for JSON; a null point or pointName is written as "null". Coordinates
     * are written as quoted strings.
     */
    public String toJson() {
        // extraName and comment are the only fields checked for null here; they are written as
        // empty strings.
        return ("{ \"type\": \"" + JsonText.escape(type) + "\"," +
                " \"typeId\": \"" + Integer.toString(typeId) + "\"," +
                " \"city\": \"" + JsonText.escape(city) + "\"," +
                " \"cityName\": \"" + JsonText.escape(cityName) + "\"," +
                " \"point\": \"" + JsonText.escape(point) + "\"," +
                " \"pointName\": \"" + JsonText.escape(pointName) + "\"," +
                " \"extraName\": \"" + (extraName == null ? "" : JsonText.escape(extraName)) + "\"," +
                " \"lat\": \"" + Float.toString(lat) + "\"," +
                " \"lng\": \"" + Float.toString(lng) + "\"," +
                " \"comment\": \"" + (comment == null ? "" : JsonText.escape(comment)) + "\" }");
    }

    @Override
    public String toString() {
        // The log uses the display names cityName and pointName, not the city and point codes.
        return ("POINT{" +
                "type:" + type + "," +
                "typeId:" + Integer.toString(typeId) + "," +
                "city:" + cityName + "," +
                "point:" + pointName + "," +
                "extra:" + extraName + "," +
                "lat:" + Float.toString(lat) + "," +
                "lng:" + Float.toString(lng) + "," +
                "comment:" + comment +
                "}");
    }

}

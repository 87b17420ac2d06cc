/*
 * Collects the URL, form parameters and headers for one request. setUrl prefixes relative paths
 * with a base address taken from the system property taxi.api.url, which has a built-in default.
 * buildHeaders turns the stored pairs into header objects and adds a User-Agent when none is
 * present. The method field is read only by toString.
 */
package com.mivario.taxi.net;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    private final Pattern schemePattern = Pattern.compile("^[a-z]{3,5}://");
    private String method = "POST";
    private String url = "";
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;

    /**
     * The default User-Agent is appended to the stored list itself, so later calls find it and add
     * no second one. The name match ignores case, so "user-agent" also counts.
     */
    public Header[] buildHeaders() {
        boolean hasUA = false;
        ArrayList<NameValuePair> head = this.headers;
        int sizeHead = head.size();

        for (NameValuePair h : head) {
            if (h.getName().equalsIgnoreCase("User-Agent")) {
                hasUA = true;
                break;
            }
        }
        if (!hasUA) {
            head.add(new BasicNameValuePair("User-Agent", "TaxiClient/1.1.6"));
            // sizeHead was read before the add, so it is increased to include the new entry in the
            // copy below.
            sizeHead++;
        }

        Header[] allHeaders = new Header[sizeHead];
        for (int i = 0; i < sizeHead; i++) {
            allHeaders[i] = new BasicHeader(head.get(i).getName(), head.get(i).getValue());
        }

        return allHeaders;
    }

    public RequestParams() {
        params = new ArrayList<>(0);
        headers = new ArrayList<>(0);
    }

    public String getUrl() {
        return this.url;
    }

    // relative paths are prefixed with the API base address
    public void setUrl(String url) {
        if (url != null && !url.isEmpty() && !schemePattern.matcher(url).find()) {
            this.url = System.getProperty("taxi.api.url", "https://api.taxi.example/taxi/YOUR_API_KEY") + url;
        } else {
            this.url = url;
        }
    }

    public void addParam(String key, double value) {
        // A null key is sent as an empty name.
        if (key == null) key = "";
        params.add(new BasicNameValuePair(key, Double.toString(value)));
    }

    public void addParam(String key, float value) {
        if (key == null) key = "";
        params.add(new BasicNameValuePair(key, Float.toString(value)));
    }

    public void addParam(String key, int value) {
        if (key == null) key = "";
        params.add(new BasicNameValuePair(key, Integer.toString(value)));
    }

    public void addParam(String key, String value) {
        if (key == null) key = "";
        // A null value is sent as an empty string, not left out.
        if (value == null) value = "";
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Names are matched case-insensitively and the first match wins; the result is null when no
     * name matches.
     */
    public String getParam(String key) {
        String result = null;
        if (key != null && params != null && params.size() > 0) {
            for (NameValuePair param : params) {
                if (param.getName().equalsIgnoreCase(key)) {
                    result = param.getValue();
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<NameValuePair> getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        // Names and values are joined without URL encoding, so the result is a readable text form,
        // not an encoded query.
        String query = "";
        for (NameValuePair val : this.params) {
            query += query.isEmpty() ? "" : "&";
            query += val.getName() + "=" + val.getValue();
        }
        return this.method + " " + this.url + (query.isEmpty() ? "" : "?" + query);
    }
}

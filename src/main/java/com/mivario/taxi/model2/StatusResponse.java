package com.mivario.taxi.model2;

import com.google.gson.Gson;

/**
 * Common part of every server answer: status is "success" or "error", state the text shown to the
 * user.
 */
public class StatusResponse {

    private String status = null;
    private String state = null;

    public StatusResponse() {
    }

    public StatusResponse(String status, String state) {
        this.status = status;
        this.state = state;
    }

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public String getState() {
        return state;
    }

    /**
     * One line of JSON, readable as any subclass (its data then keeps the default).
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }
}

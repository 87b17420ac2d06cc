package com.google.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Stands for Gson under its shortened name, handing on to the real Gson.
 */
public class j {
    private final Gson b = new Gson();

    /** fromJson; bad JSON throws x, as the callers catch it */
    public <T> T a(String json, Class<T> type) {
        try {
            return b.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new x(e.getMessage());
        }
    }
}

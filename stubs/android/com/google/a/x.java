package com.google.a;

import com.google.gson.JsonParseException;

/**
 * Stands for Gson's JsonSyntaxException (final in the real Gson, so a JsonParseException here).
 */
public class x extends JsonParseException {

    public x(String message) {
        super(message);
    }
}

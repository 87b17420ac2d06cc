package com.mivario.taxi.model2;

/**
 * Escapes a value for the inside of a JSON string, for the toJson methods that build their JSON
 * by hand. null is written as "null", as string concatenation writes it.
 */
final class JsonText {

    static String escape(Object value) {
        StringBuilder out = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}

/*
 * Turns request bodies and stored AppPrefs values into JSON text with Gson. encode and toJson are
 * the two names the callers use for the same conversion.
 */
package unnamed;

import com.google.gson.Gson;

public final class JsonEncoder {
    private final Gson gson = new Gson();

    public final String encode(Object value) {
        return gson.toJson(value);
    }

    public final String toJson(Object value) {
        return gson.toJson(value);
    }
}

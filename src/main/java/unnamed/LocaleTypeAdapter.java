/*
 * Converts Locale values to and from JSON strings. read splits the string on underscores into
 * language, country and variant, and write emits Locale.toString() or a JSON null.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleTypeAdapter extends TypeAdapter {
    /**
     * For example, "en_US" becomes Locale("en", "US") and "de" becomes Locale("de"), while a JSON
     * null token is consumed and gives null.
     */
    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String localeString = reader.nextString();
        StringTokenizer tokenizer = new StringTokenizer(localeString, "_");
        String language = tokenizer.hasMoreElements() ? tokenizer.nextToken() : null;
        String country = tokenizer.hasMoreElements() ? tokenizer.nextToken() : null;
        String variant = tokenizer.hasMoreElements() ? tokenizer.nextToken() : null;

        if (country == null && variant == null) {
            return new Locale(language);
        } else if (variant == null) {
            return new Locale(language, country);
        } else {
            return new Locale(language, country, variant);
        }
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        Locale locale = (Locale) value;
        writer.value(locale == null ? null : locale.toString());
    }
}

package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LazyNumberAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            return new LazilyParsedNumber(reader.nextString());
        }
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        LazilyParsedNumber number = (LazilyParsedNumber)value;
        writer.value(number);
    }
}

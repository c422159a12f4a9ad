package unnamed;

import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonToken;

public class LazyNumberAdapter extends LoadResult {
    @Override
    public final Object readNumber(bm0 reader) {
        if (reader.M() == JsonToken.NULL) {
            reader.I();
            return null;
        } else {
            return new LazilyParsedNumber(reader.K());
        }
    }

    @Override
    public final void writeNumber(dm0 writer, Object value) {
        LazilyParsedNumber number = (LazilyParsedNumber)value;
        writer.G(number);
    }
}

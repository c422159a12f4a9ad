/*
 * Gson's TypeAdapterFactory: creates the TypeAdapter for a type.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public interface ResultFactory {
    TypeAdapter create(Gson gson, TypeToken typeToken);
}

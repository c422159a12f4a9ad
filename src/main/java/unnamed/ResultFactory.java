/*
 * Builds a LoadResult from a JsonEncoder and Options.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public interface ResultFactory {
    TypeAdapter create(Gson gson, TypeToken typeToken);
}

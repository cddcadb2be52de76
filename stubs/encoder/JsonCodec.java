// Stand-in for a JSON encoder: writes an object of a registered class as a JSON object of its properties.
package encoder;

import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;

public final class JsonCodec {
    private static final Gson GSON = new Gson();
    private final Map<Class<?>, Function<Object, Map<String, ?>>> encoders;

    public JsonCodec(Map<Class<?>, Function<Object, Map<String, ?>>> encoders) {
        this.encoders = encoders;
    }

    /** Throws IllegalArgumentException for a class no encoder was registered for. */
    public String encode(Object value) {
        for (Map.Entry<Class<?>, Function<Object, Map<String, ?>>> entry : encoders.entrySet()) {
            if (entry.getKey().isInstance(value)) {
                return GSON.toJson(entry.getValue().apply(value));
            }
        }
        throw new IllegalArgumentException("No encoder for " + (value == null ? null : value.getClass()));
    }
}

// Stand-in for a JSON encoder builder: a configurator registers how each class's properties are read; build() gives the codec.
package jsonencoder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import encoder.JsonCodec;

public class JsonCodecBuilder {
    /** A setup applied to a builder, e.g. the encoders of one module's classes. */
    public interface Configurator {
        void configure(JsonCodecBuilder builder);
    }

    private final Map<Class<?>, Function<Object, Map<String, ?>>> encoders = new LinkedHashMap<>();

    /** Registers how an instance of type (or of a subclass) turns into named properties, in order. */
    @SuppressWarnings("unchecked")
    public <T> JsonCodecBuilder registerEncoder(Class<T> type, Function<? super T, Map<String, ?>> encoder) {
        encoders.put(type, (Function<Object, Map<String, ?>>) encoder);
        return this;
    }

    public JsonCodecBuilder configure(Configurator configurator) {
        configurator.configure(this);
        return this;
    }

    public JsonCodec build() {
        return new JsonCodec(new LinkedHashMap<>(encoders));
    }
}

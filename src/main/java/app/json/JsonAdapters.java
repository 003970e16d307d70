package app.json;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Static forwarding layer: every method delegates to kotlinx.serialization's SerializersKt with
 * arguments unchanged, adding no behavior of its own.
 */
public final class JsonAdapters {
    public static final <T> KSerializer<T> createAdapter(SerializersModule moshi, KClass<T> type, List<? extends KSerializer<Object>> fallbackTypeAdapters) {
        return SerializersKt.reflectiveOrContextual(moshi, type, fallbackTypeAdapters);
    }

    public static final KSerializer<Object> adapter(SerializersModule moshi, Type type) {
        return SerializersKt.serializer(moshi, type);
    }

    public static final KSerializer<Object> reflectiveAdapter(SerializersModule moshi, Type type) {
        return SerializersKt.serializerOrNull(moshi, type);
    }

    public static final <T> KSerializer<T> tokenAdapter(final KClass<T> typeToken) {
        return SerializersKt.serializer(typeToken);
    }
}

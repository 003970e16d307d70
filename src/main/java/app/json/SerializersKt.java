/*
 * Gives Java callers plain static functions for finding kotlinx.serialization serializers, either
 * from a KClass or from a java.lang.reflect.Type, with a SerializersModule consulted where one is
 * passed in.
 */
package app.json;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Static forwarding layer: every method delegates to kotlinx.serialization's SerializersKt with
 * arguments unchanged, adding no behavior of its own.
 */
public final class SerializersKt {
    public static final <T> KSerializer<T> reflectiveOrContextual(SerializersModule module, KClass<T> kClass, List<? extends KSerializer<Object>> typeArgumentsSerializers) {
        return kotlinx.serialization.SerializersKt.reflectiveOrContextual(module, kClass, typeArgumentsSerializers);
    }

    /**
     * The library throws its SerializationException when no serializer is found for the type; the
     * overload below returns null instead.
     */
    public static final KSerializer<Object> serializer(SerializersModule module, Type type) {
        return kotlinx.serialization.SerializersKt.serializer(module, type);
    }

    public static final KSerializer<Object> serializerOrNull(SerializersModule module, Type type) {
        return kotlinx.serialization.SerializersKt.serializerOrNull(module, type);
    }

    public static final <T> KSerializer<T> serializer(final KClass<T> kClass) {
        return kotlinx.serialization.SerializersKt.serializer(kClass);
    }
}

package app.json;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static forwarding layer: every method delegates to TokenAdapters or TypeAdapters with arguments
 * unchanged, adding no behavior of its own.
 */
public final class JsonAdapters {
    public static final <T> ValueAdapter<T> createAdapter(adapters.AdapterRegistry moshi, reflect.TypeRef<T> type, List<? extends ValueAdapter<Object>> fallbackTypeAdapters) {
        return TokenAdapters.createAdapter(moshi, type, fallbackTypeAdapters);
    }

    public static final ValueAdapter<Object> adapter(adapters.AdapterRegistry moshi, Type type) {
        return TypeAdapters.adapter(moshi, type);
    }

    public static final ValueAdapter<Object> reflectiveAdapter(adapters.AdapterRegistry moshi, Type type) {
        return TypeAdapters.reflectiveAdapter(moshi, type);
    }

    public static final <T> ValueAdapter<T> tokenAdapter(final reflect.TypeRef<T> typeToken) {
        return TokenAdapters.tokenAdapter(typeToken);
    }
}

package functional;

/**
 * This is a convenience functional interface which can be used for example like a {@link java.util.function.Function}.
 * The difference to the original Java function is, that the apply method can throw exceptions.
 * @see java.util.function.Function
 */
public interface Function<T, R> {
    /**
     * Any exception from apply propagates to whoever invoked the function.
     */
    R apply(T value) throws Exception;
}

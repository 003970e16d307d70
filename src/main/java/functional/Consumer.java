package functional;

/**
 * Functional interface that accepts a single value.
 * <p><i>The only difference between this interface and a {@link java.util.function.Consumer} is, that in this
 * interface the method CAN throw exceptions.</i>
 * @see java.util.function.Consumer
 */
public interface Consumer<T> {
    /**
     * Checked exceptions pass straight to the caller; nothing here catches them.
     */
    void accept(T t) throws Exception;
}

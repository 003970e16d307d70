package functional;

/**
 * A cancellation action whose {@code cancel()} method can throw exceptions.
 */
public interface Cancellable {
    /**
     * Callers must catch or propagate any checked exception thrown by cancel.
     */
    void cancel() throws Exception;
}

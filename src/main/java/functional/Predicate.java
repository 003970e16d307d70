package functional;

/**
 * Functional interface.
 *
 * The difference to the original {@link java.util.function.Predicate} is, that the test() method can throw
 * exceptions.
 * @see java.util.function.Predicate
 */
public interface Predicate<T> {
    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    boolean test(T t) throws Exception;

}

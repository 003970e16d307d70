/*
 * Handle for cancelling a stream or requesting n more items.
 */
package reactive.streams;

public interface Subscription {
    void cancel();
    void request(long n);
}

/*
 * Callbacks for receiving a stream's items, its failure and its completion.
 */
package reactive.streams;

public interface Subscriber<T> {
    void onError(Throwable error);
    void onNext(T item);
    void onComplete();
}

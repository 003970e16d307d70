package keyed;

import io.reactivex.Flowable;

/**
 * Base class for a {@code Flowable<T>} that carries a key of type K.
 * A key can be any type, e.g. a plain string or a complex object consisting of multiple elements.
 */
public abstract class GroupedFlowable<K, T> extends Flowable<T> {

    /**
     * Set once at construction; subclasses in this package read it but cannot replace it.
     */
    final K key;

    protected GroupedFlowable(K key) {
        this.key = key;
    }
}

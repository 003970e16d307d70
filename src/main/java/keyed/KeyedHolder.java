package keyed;

import y0.f_2;

/**
 * Base class for a {@code f_2<T>} that carries a key of type K.
 * A key can be any type, e.g. a plain string or a complex object consisting of multiple elements.
 */
public abstract class KeyedHolder<K, T> extends f_2<T> {

    /**
     * Set once at construction; subclasses in this package read it but cannot replace it.
     */
    final K key;

    protected KeyedHolder(K key) {
        this.key = key;
    }
}

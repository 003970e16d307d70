package app.util3;

import java.util.Comparator;

/** Comparison helpers based on the natural order of elements. */
public final class NaturalOrdering extends BaseOrdering {

    /**
     * Ordering and null handling come from OrderingDelegate.compareValues; nothing is checked
     * here.
     */
    public static <T extends Comparable<?>> int compare(T comparable, T comparable1) {
        return OrderingDelegate.compareValues(comparable, comparable1);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return OrderingDelegate.naturalOrder();
    }

}

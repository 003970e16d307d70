package app.util3;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Comparison helpers based on the natural order of elements. */
public final class NaturalOrdering {

    /**
     * Ordering and null handling come from ComparisonsKt.compareValues; nothing is checked
     * here.
     */
    public static <T extends Comparable<?>> int compare(T first, T second) {
        return ComparisonsKt.compareValues(first, second);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return ComparisonsKt.naturalOrder();
    }

}

/*
 * Exposes Kotlin's set helpers as static Java methods that keep no state of their own.
 * createSetBuilder and build work as a pair: elements are added to the builder, and build then
 * makes it read-only and returns it as the set.
 */
package collections;

import java.util.HashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Static facade; each method forwards unchanged to Kotlin's SetsKt.
 */
public final class SetOps
{
  public static <E> Set<E> build(Set<E> receiver)
  {
    return SetsKt.build(receiver);
  }
  
  public static <E> Set<E> createSetBuilder()
  {
    return SetsKt.createSetBuilder();
  }
  
  public static <T> Set<T> emptySet()
  {
    return SetsKt.emptySet();
  }
  
  public static <T> HashSet<T> hashSetOf(T... elements)
  {
    return SetsKt.hashSetOf(elements);
  }
  
  public static <T> Set<T> setOf(T... elements)
  {
    return SetsKt.setOf(elements);
  }
  
  public static <T> Set<T> linkedSetOf(T... elements)
  {
    return SetsKt.linkedSetOf(elements);
  }
  
  public static <T> Set<T> union(Set<? extends T> receiver, Iterable<? extends T> other)
  {
    // Returns a new set and leaves the receiver unchanged.
    return SetsKt.plus(receiver, other);
  }
}

package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * Static facade over CollectionOpsBase, ListFactory, ListOps, IterableOps, SortOps and
 * MutableCollectionOps. No method adds checks of its own, so empty, null and bounds behaviour
 * comes from the delegate.
 */
public final class CollectionOps
  extends CollectionOpsBase
{
  public static <T> T first(List<? extends T> receiver)
  {
    return CollectionOpsBase.first(receiver);
  }
  
  public static <T> T firstOrNull(List<? extends T> receiver)
  {
    return CollectionOpsBase.firstOrNull(receiver);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static Appendable joinToDefault(Iterable receiver, Appendable buffer, CharSequence separator, CharSequence prefix,
      CharSequence postfix, int limit, CharSequence truncated, f2.l_2 transform, int mask, Object marker)
  {
    return CollectionOpsBase.joinToDefault(receiver, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static String joinToStringDefault(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
      int limit, CharSequence truncated, f2.l_2 transform, int mask, Object marker)
  {
    return CollectionOpsBase.joinToStringDefault(receiver, separator, prefix, postfix, limit, truncated, transform, mask, marker);
  }
  
  public static <T> T last(List<? extends T> receiver)
  {
    return CollectionOpsBase.last(receiver);
  }
  
  public static <T> T lastOrNull(List<? extends T> receiver)
  {
    return CollectionOpsBase.lastOrNull(receiver);
  }
  
  /**
   * T must be Comparable to itself or a supertype; handling of empty input is left to the
   * delegate.
   */
  public static <T extends Comparable<? super T>> T max(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.max(receiver);
  }
  
  /**
   * Returns a List rather than a boolean, unlike addAll and addAllArray below.
   */
  public static <T> List<T> plusAll(Collection<? extends T> receiver, Iterable<? extends T> elements)
  {
    return CollectionOpsBase.plusAll(receiver, elements);
  }
  
  public static <T> List<T> plus(Collection<? extends T> receiver, T element)
  {
    return CollectionOpsBase.plus(receiver, element);
  }
  
  public static <T> T firstOf(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.firstOf(receiver);
  }
  
  public static <T> T single(List<? extends T> receiver)
  {
    return CollectionOpsBase.single(receiver);
  }
  
  public static <T> List<T> sortedWith(Iterable<? extends T> receiver, Comparator<? super T> comparator)
  {
    return CollectionOpsBase.sortedWith(receiver, comparator);
  }
  
  public static <T> List<T> take(List<? extends T> receiver, int n)
  {
    return CollectionOpsBase.take(receiver, n);
  }
  
  /**
   * Collection<Boolean> may hold null elements, which cannot go into a boolean[]; what happens
   * then is up to the delegate.
   */
  public static boolean[] toBooleanArray(Collection<Boolean> receiver)
  {
    return CollectionOpsBase.toBooleanArray(receiver);
  }
  
  public static <T> HashSet<T> toHashSet(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.toHashSet(receiver);
  }
  
  public static <T> List<T> toList(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.toList(receiver);
  }
  
  public static <T> List<T> toMutableList(Collection<? extends T> receiver)
  {
    return CollectionOpsBase.toMutableList(receiver);
  }
  
  public static <T> Set<T> toSet(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.toSet(receiver);
  }
  
  /**
   * The single-element form goes to ListOps; the varargs form listOfAll goes to ListFactory.
   */
  public static <T> List<T> listOf(T element)
  {
    return ListOps.listOf(element);
  }
  
  /**
   * Results are kotlin.Pair values, read from Java with getFirst() and getSecond().
   */
  public static <T, R> List<Pair<T, R>> zip(Iterable<? extends T> receiver, Iterable<? extends R> other)
  {
    return CollectionOpsBase.zip(receiver, other);
  }
  
  public static <T> ArrayList<T> arrayListOf(T... elements)
  {
    return ListFactory.arrayListOf(elements);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static int binarySearchDefault(List receiver, Comparable element, int fromIndex, int toIndex, int mask, Object marker)
  {
    return ListFactory.binarySearchDefault(receiver, element, fromIndex, toIndex, mask, marker);
  }
  
  public static <T> List<T> emptyList()
  {
    return ListFactory.emptyList();
  }
  
  public static <T> int lastIndex(List<? extends T> receiver)
  {
    return ListFactory.lastIndex(receiver);
  }
  
  public static <T> List<T> listOfAll(T... elements)
  {
    return ListFactory.listOfAll(elements);
  }
  
  public static <T> List<T> mutableListOf(T... elements)
  {
    return ListFactory.mutableListOf(elements);
  }
  
  public static <T> List<T> listOfNotNull(T... elements)
  {
    return ListFactory.listOfNotNull(elements);
  }
  
  public static <T> List<T> reversedList(List<? extends T> receiver)
  {
    return ListFactory.reversedList(receiver);
  }
  
  public static void shuffle()
  {
    ListFactory.shuffle();
  }
  
  public static <T> int elementAt(Iterable<? extends T> receiver, int index)
  {
    return IterableOps.elementAt(receiver, index);
  }
  
  /**
   * Requires T to be Comparable; sortWith accepts any T with an explicit comparator. Both take a
   * List and return nothing, unlike sortedWith.
   */
  public static <T extends Comparable<? super T>> void sort(List<T> receiver)
  {
    SortOps.sort(receiver);
  }
  
  public static <T> void sortWith(List<T> receiver, Comparator<? super T> comparator)
  {
    SortOps.sortWith(receiver, comparator);
  }
  
  /**
   * Both return boolean; addAll takes any Iterable, addAllArray an array. Collection<? super T>
   * lets a wider collection receive T values.
   */
  public static <T> boolean addAll(Collection<? super T> receiver, Iterable<? extends T> elements)
  {
    return MutableCollectionOps.addAll(receiver, elements);
  }
  
  public static <T> boolean addAllArray(Collection<? super T> receiver, T[] elements)
  {
    return MutableCollectionOps.addAllArray(receiver, elements);
  }
  
  public static <T> T removeLast(List<T> receiver)
  {
    return MutableCollectionOps.removeLast(receiver);
  }
  
  public static <T> T removeFirst(List<T> receiver)
  {
    return MutableCollectionOps.removeFirst(receiver);
  }
  
  public static <T> m2.f_2<T> asSequence(Iterable<? extends T> receiver)
  {
    return CollectionOpsBase.asSequence(receiver);
  }
  
  public static <T> boolean contains(Iterable<? extends T> receiver, T element)
  {
    return CollectionOpsBase.contains(receiver, element);
  }
  
  public static <T> List<T> drop(Iterable<? extends T> receiver, int n)
  {
    return CollectionOpsBase.drop(receiver, n);
  }
  
  public static <T> List<T> takeLast(List<? extends T> receiver, int n)
  {
    return CollectionOpsBase.takeLast(receiver, n);
  }
}

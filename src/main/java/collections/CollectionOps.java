/*
 * Lets Java code call Kotlin's collection extension functions through static methods, most
 * forwarding one-to-one. Three Default variants read a bitmask and replace each flagged argument
 * with Kotlin's default before forwarding. Bit 1 always stands for the first parameter after the
 * receiver, so the same argument can have different bits in different variants. The plus, sorted,
 * reversed, take, drop and zip methods return new lists, while sort, sortWith, addAll and the
 * remove methods change the receiver in place.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Static facade over Kotlin's CollectionsKt. No method adds checks of its own, so empty, null and
 * bounds behaviour comes from the delegate.
 */
public final class CollectionOps
{
  public static <T> T first(List<? extends T> receiver)
  {
    // Throws NoSuchElementException on an empty list; firstOrNull returns null instead, which
    // cannot be told apart from a stored null element.
    return CollectionsKt.first(receiver);
  }
  
  public static <T> T firstOrNull(List<? extends T> receiver)
  {
    return CollectionsKt.firstOrNull(receiver);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static Appendable joinToDefault(Iterable receiver, Appendable buffer, CharSequence separator, CharSequence prefix,
      CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker)
  {
    // The defaults are ", " for separator, empty prefix and postfix, limit -1 meaning no limit,
    // "..." for truncated and no transform; mask 126 appends plain comma-separated output to
    // buffer, which is then returned.
    return CollectionsKt.joinTo(receiver, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix, (mask & 8) != 0 ? "" : postfix,
        (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated, (mask & 64) != 0 ? null : transform);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static String joinToStringDefault(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
      int limit, CharSequence truncated, Function1 transform, int mask, Object marker)
  {
    // Bits sit one place lower than in joinToDefault because there is no buffer parameter; mask 62
    // keeps only the caller's separator, so " | " over a list of 1 and 2 yields "1 | 2".
    return CollectionsKt.joinToString(receiver, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix,
        (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
  }
  
  public static <T> T last(List<? extends T> receiver)
  {
    return CollectionsKt.last(receiver);
  }
  
  public static <T> T lastOrNull(List<? extends T> receiver)
  {
    return CollectionsKt.lastOrNull(receiver);
  }
  
  public static <T extends Comparable<? super T>> T max(Iterable<? extends T> receiver)
  {
    // Throws NoSuchElementException when the iterable is empty.
    return CollectionsKt.maxOrThrow(receiver);
  }
  
  public static <T> List<T> plusAll(Collection<? extends T> receiver, Iterable<? extends T> elements)
  {
    return CollectionsKt.plus(receiver, elements);
  }
  
  public static <T> List<T> plus(Collection<? extends T> receiver, T element)
  {
    return CollectionsKt.plus(receiver, element);
  }
  
  public static <T> T firstOf(Iterable<? extends T> receiver)
  {
    return CollectionsKt.first(receiver);
  }
  
  public static <T> T single(List<? extends T> receiver)
  {
    // Throws when the list is empty or has more than one element.
    return CollectionsKt.single(receiver);
  }
  
  public static <T> List<T> sortedWith(Iterable<? extends T> receiver, Comparator<? super T> comparator)
  {
    return CollectionsKt.sortedWith(receiver, comparator);
  }
  
  public static <T> List<T> take(List<? extends T> receiver, int n)
  {
    // A negative n throws IllegalArgumentException, and an n past the size yields the whole list.
    return CollectionsKt.take(receiver, n);
  }
  
  public static boolean[] toBooleanArray(Collection<Boolean> receiver)
  {
    return CollectionsKt.toBooleanArray(receiver);
  }
  
  public static <T> HashSet<T> toHashSet(Iterable<? extends T> receiver)
  {
    // Duplicates collapse by equals and hashCode.
    return CollectionsKt.toHashSet(receiver);
  }
  
  public static <T> List<T> toList(Iterable<? extends T> receiver)
  {
    return CollectionsKt.toList(receiver);
  }
  
  public static <T> List<T> toMutableList(Collection<? extends T> receiver)
  {
    return CollectionsKt.toMutableList(receiver);
  }
  
  public static <T> Set<T> toSet(Iterable<? extends T> receiver)
  {
    // Keeps first-seen iteration order while dropping duplicates.
    return CollectionsKt.toSet(receiver);
  }
  
  /**
   * The single-element form; the varargs form is listOfAll.
   */
  public static <T> List<T> listOf(T element)
  {
    return CollectionsKt.listOf(element);
  }
  
  public static <T, R> List<Pair<T, R>> zip(Iterable<? extends T> receiver, Iterable<? extends R> other)
  {
    // Pairs elements by position and stops at the end of the shorter iterable.
    return CollectionsKt.zip(receiver, other);
  }
  
  public static <T> ArrayList<T> arrayListOf(T... elements)
  {
    return CollectionsKt.arrayListOf(elements);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static int binarySearchDefault(List receiver, Comparable element, int fromIndex, int toIndex, int mask, Object marker)
  {
    // Bit 2 sets fromIndex to 0 and bit 4 sets toIndex to receiver.size(). The list must be sorted
    // ascending; an element that is not found gives minus the insertion point minus one, so
    // searching 1, 3, 5 for 4 returns -3.
    return CollectionsKt.binarySearch(receiver, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? receiver.size() : toIndex);
  }
  
  public static <T> List<T> emptyList()
  {
    return CollectionsKt.emptyList();
  }
  
  public static <T> int lastIndex(List<? extends T> receiver)
  {
    // Equals size minus one, so an empty list gives -1.
    return CollectionsKt.getLastIndex(receiver);
  }
  
  public static <T> List<T> listOfAll(T... elements)
  {
    return CollectionsKt.listOf(elements);
  }
  
  public static <T> List<T> mutableListOf(T... elements)
  {
    return CollectionsKt.mutableListOf(elements);
  }
  
  public static <T> List<T> listOfNotNull(T... elements)
  {
    // Null arguments are dropped, so input that is all null gives an empty list.
    return CollectionsKt.listOfNotNull(elements);
  }
  
  public static <T> List<T> reversedList(List<? extends T> receiver)
  {
    return CollectionsKt.reversed(receiver);
  }
  
  public static void throwIndexOverflow()
  {
    // Never returns normally; the delegate throws ArithmeticException.
    CollectionsKt.throwIndexOverflow();
  }
  
  public static <T> T elementAt(Iterable<? extends T> receiver, int index)
  {
    // An index outside the iterable throws IndexOutOfBoundsException.
    return CollectionsKt.elementAt(receiver, index);
  }
  
  public static <T extends Comparable<? super T>> void sort(List<T> receiver)
  {
    CollectionsKt.sort(receiver);
  }
  
  public static <T> void sortWith(List<T> receiver, Comparator<? super T> comparator)
  {
    CollectionsKt.sortWith(receiver, comparator);
  }
  
  public static <T> boolean addAll(Collection<? super T> receiver, Iterable<? extends T> elements)
  {
    // Returns true only if the receiver changed, so adding elements that a set already holds
    // returns false.
    return CollectionsKt.addAll(receiver, elements);
  }
  
  public static <T> boolean addAllArray(Collection<? super T> receiver, T[] elements)
  {
    return CollectionsKt.addAll(receiver, elements);
  }
  
  public static <T> T removeLast(List<T> receiver)
  {
    // Both removeLast and removeFirst throw NoSuchElementException on an empty list.
    return CollectionsKt.removeLast(receiver);
  }
  
  public static <T> T removeFirst(List<T> receiver)
  {
    return CollectionsKt.removeFirst(receiver);
  }
  
  public static <T> Sequence<T> asSequence(Iterable<? extends T> receiver)
  {
    // The sequence is lazy and reads the receiver each time it is iterated, so later changes to
    // the receiver show up.
    return CollectionsKt.asSequence(receiver);
  }
  
  public static <T> boolean contains(Iterable<? extends T> receiver, T element)
  {
    return CollectionsKt.contains(receiver, element);
  }
  
  public static <T> List<T> drop(Iterable<? extends T> receiver, int n)
  {
    // A negative n throws IllegalArgumentException, as it does in takeLast.
    return CollectionsKt.drop(receiver, n);
  }
  
  public static <T> List<T> takeLast(List<? extends T> receiver, int n)
  {
    return CollectionsKt.takeLast(receiver, n);
  }
}

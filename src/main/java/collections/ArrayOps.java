/*
 * Lets Java code call Kotlin's array extension functions through plain static methods, almost all
 * forwarding in one line. The Default variants take a bitmask and put Kotlin's default value in
 * place of each flagged argument before forwarding. No state is shared, so the methods may be
 * called in any order.
 */
package collections;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.ArrayIteratorKt;

/**
 * Static facade over Kotlin's ArraysKt. Nothing here adds checks, so null, empty and
 * out-of-range inputs behave exactly as in the delegate.
 */
public final class ArrayOps
{
  public static <T> List<T> asList(T[] receiver)
  {
    // The array is wrapped, not copied, so later writes to it show through this list; toList and
    // toMutableList below return copies instead.
    return ArraysKt.asList(receiver);
  }
  
  public static <T> List<T> toMutableList(T[] receiver)
  {
    return ArraysKt.toMutableList(receiver);
  }
  
  public static <T> Iterable<IndexedValue<T>> withIndex(T[] receiver)
  {
    return ArraysKt.withIndex(receiver);
  }
  
  public static <T> List<T> toList(T[] receiver)
  {
    return ArraysKt.toList(receiver);
  }
  
  public static byte[] copyInto(byte[] receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex)
  {
    // Copies the half-open range from startIndex up to endIndex into destination at
    // destinationOffset, and returns destination itself.
    return ArraysKt.copyInto(receiver, destination, destinationOffset, startIndex, endIndex);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static byte[] copyIntoDefault(byte[] receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker)
  {
    // Bit 2 sets destinationOffset to 0, bit 4 sets startIndex to 0 and bit 8 sets endIndex to
    // receiver.length, so mask 12 with offset 3 copies the whole receiver into destination from
    // index 3.
    return ArraysKt.copyInto(receiver, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? receiver.length : endIndex);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static Object[] copyArrayIntoDefault(Object[] receiver, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker)
  {
    return ArraysKt.copyInto(receiver, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? receiver.length : endIndex);
  }
  
  public static byte[] copyOfRange(byte[] receiver, int fromIndex, int toIndex)
  {
    return ArraysKt.copyOfRange(receiver, fromIndex, toIndex);
  }
  
  public static void fill(int[] receiver, int element, int fromIndex, int toIndex)
  {
    ArraysKt.fill(receiver, element, fromIndex, toIndex);
  }
  
  public static <T> void fillArray(T[] receiver, T element, int fromIndex, int toIndex)
  {
    ArraysKt.fill(receiver, element, fromIndex, toIndex);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static void fillArrayDefault(Object[] receiver, Object element, int fromIndex, int toIndex, int mask, Object marker)
  {
    // Bit 2 sets fromIndex to 0 and bit 4 sets toIndex to receiver.length, so mask 6 overwrites
    // every slot with element.
    ArraysKt.fill(receiver, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? receiver.length : toIndex);
  }
  
  public static <T> void reverse(T[] receiver)
  {
    ArraysKt.reverse(receiver);
  }
  
  public static <T> boolean contains(T[] receiver, T element)
  {
    return ArraysKt.contains(receiver, element);
  }
  
  public static <T> T first(T[] receiver)
  {
    // Throws NoSuchElementException on an empty array, as last does.
    return ArraysKt.first(receiver);
  }
  
  public static <T> Iterator<T> iterator(T[] receiver)
  {
    return ArrayIteratorKt.iterator(receiver);
  }
  
  public static int sum(int[] receiver)
  {
    // Adds in int arithmetic, so a total above Integer.MAX_VALUE wraps to a negative value.
    return ArraysKt.sum(receiver);
  }
  
  public static <T> int count(T[] receiver)
  {
    // Reads length directly rather than delegating.
    return receiver.length;
  }
  
  public static <T> int indexOf(T[] receiver, T element)
  {
    return ArraysKt.indexOf(receiver, element);
  }
  
  public static char single(char[] receiver)
  {
    // Throws when the array is empty or holds more than one element.
    return ArraysKt.single(receiver);
  }
  
  public static <T> T last(T[] receiver)
  {
    return ArraysKt.last(receiver);
  }
  
  public static <T> List<T> sortedWith(T[] receiver, Comparator<? super T> comparator)
  {
    // Returns a new sorted list and leaves the array in its original order.
    return ArraysKt.sortedWith(receiver, comparator);
  }
}

package collections;

import java.util.Comparator;
import java.util.List;

import collections.b0_2;

/**
 * Static facade over ArrayOpsBase and ArrayOpsImpl. Nothing here adds checks, so null, empty and
 * out-of-range inputs behave exactly as in the delegate.
 */
public final class ArrayOps
  extends ArrayOpsBase
{
  /**
   * Both this and asMutableList forward to ArrayOpsBase; toList below forwards to ArrayOpsImpl
   * instead.
   */
  public static <T> List<T> asList(T[] receiver)
  {
    return ArrayOpsBase.asList(receiver);
  }
  
  public static <T> List<T> asMutableList(T[] receiver)
  {
    return ArrayOpsBase.asMutableList(receiver);
  }
  
  public static <T> Iterable<b0_2<T>> withIndex(T[] receiver)
  {
    return ArrayOpsBase.withIndex(receiver);
  }
  
  public static <T> List<T> toList(T[] receiver)
  {
    return ArrayOpsImpl.toList(receiver);
  }
  
  public static byte[] copyInto(byte[] receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex)
  {
    return ArrayOpsImpl.copyInto(receiver, destination, destinationOffset, startIndex, endIndex);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static byte[] copyIntoDefault(byte[] receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker)
  {
    return ArrayOpsImpl.copyIntoDefault(receiver, destination, destinationOffset, startIndex, endIndex, mask, marker);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static Object[] copyArrayIntoDefault(Object[] receiver, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker)
  {
    return ArrayOpsImpl.copyArrayIntoDefault(receiver, destination, destinationOffset, startIndex, endIndex, mask, marker);
  }
  
  public static byte[] copyOfRange(byte[] receiver, int fromIndex, int toIndex)
  {
    return ArrayOpsImpl.copyOfRange(receiver, fromIndex, toIndex);
  }
  
  /**
   * int[] overload; fillArray handles object arrays, and fillArrayDefault the variant with omitted
   * trailing arguments.
   */
  public static void fill(int[] receiver, int element, int fromIndex, int toIndex)
  {
    ArrayOpsImpl.fill(receiver, element, fromIndex, toIndex);
  }
  
  public static <T> void fillArray(T[] receiver, T element, int fromIndex, int toIndex)
  {
    ArrayOpsImpl.fillArray(receiver, element, fromIndex, toIndex);
  }
  
  // mask selects the trailing arguments that fall back to their defaults
  public static void fillArrayDefault(Object[] receiver, Object element, int fromIndex, int toIndex, int mask, Object marker)
  {
    ArrayOpsImpl.fillArrayDefault(receiver, element, fromIndex, toIndex, mask, marker);
  }
  
  public static <T> void reverse(T[] receiver)
  {
    ArrayOpsImpl.reverse(receiver);
  }
  
  public static <T> boolean contains(T[] receiver, T element)
  {
    return ArrayOpsBase.contains(receiver, element);
  }
  
  public static <T> T first(T[] receiver)
  {
    return ArrayOpsBase.first(receiver);
  }
  
  public static <T> k2.d_2 iterator(T[] receiver)
  {
    return ArrayOpsBase.iterator(receiver);
  }
  
  public static int sum(int[] receiver)
  {
    // Returns int, so a total beyond Integer.MAX_VALUE cannot be represented in the result.
    return ArrayOpsBase.sum(receiver);
  }
  
  public static <T> int count(T[] receiver)
  {
    return ArrayOpsBase.count(receiver);
  }
  
  public static <T> int indexOf(T[] receiver, T element)
  {
    return ArrayOpsBase.indexOf(receiver, element);
  }
  
  /**
   * Result is a primitive char, so no input can produce a null result.
   */
  public static char single(char[] receiver)
  {
    return ArrayOpsBase.single(receiver);
  }
  
  public static <T> T last(T[] receiver)
  {
    return ArrayOpsBase.last(receiver);
  }
  
  public static <T> List<T> sortedWith(T[] receiver, Comparator<? super T> comparator)
  {
    return ArrayOpsBase.sortedWith(receiver, comparator);
  }
}

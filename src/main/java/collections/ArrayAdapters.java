/*
 * Exposes an object array as a fixed-size list backed by that array.
 */
package collections;

import java.util.Arrays;
import java.util.List;

class ArrayAdapters
{
  static <T> List<T> asList(T[] receiver)
  {
    return Arrays.asList(receiver);
  }
}

package collections;

import java.util.HashSet;
import java.util.Set;

/**
 * Static facade; each method forwards unchanged to ReadOnlySetOps, SetFactory or SetOpsBase.
 */
public final class SetOps
  extends SetOpsBase
{
  public static <E> Set<E> readOnly(Set<E> receiver)
  {
    return ReadOnlySetOps.readOnly(receiver);
  }
  
  public static <E> Set<E> emptyReadOnlySet()
  {
    return ReadOnlySetOps.emptyReadOnlySet();
  }
  
  public static <T> Set<T> emptySet()
  {
    return SetFactory.emptySet();
  }
  
  /**
   * Only this factory declares HashSet as its return type; the others return plain Set.
   */
  public static <T> HashSet<T> hashSetOf(T... elements)
  {
    return SetFactory.hashSetOf(elements);
  }
  
  public static <T> Set<T> setOf(T... elements)
  {
    return SetFactory.setOf(elements);
  }
  
  public static <T> Set<T> linkedSetOf(T... elements)
  {
    return SetFactory.linkedSetOf(elements);
  }
  
  public static <T> Set<T> union(Set<? extends T> receiver, Iterable<? extends T> other)
  {
    return SetOpsBase.union(receiver, other);
  }
}

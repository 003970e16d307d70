package reactive;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class Flowables {

  /**
   * Entry point only; all construction work happens in LazyKt.lazy.
   */
  public static <T> Lazy<T> create(Function0<? extends T> source) {
    return LazyKt.lazy(source);
  }
}

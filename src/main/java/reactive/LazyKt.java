package reactive;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class LazyKt {

  /**
   * Entry point only; all construction work happens in kotlin.LazyKt.lazy.
   */
  public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
    return kotlin.LazyKt.lazy(initializer);
  }
}

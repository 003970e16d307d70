package reactive;

public final class Flowables extends FlowableBase {

  /**
   * Entry point only; all construction work happens in FlowableCreate.create.
   */
  public static <T> Flowable<T> create(f2.a_2<? extends T> source) {
    return FlowableCreate.create(source);
  }
}

package e.q.d;

class e_2 {
  /**
   * Mask 2 drops the lock argument, so the value synchronizes on itself.
   */
  public static <T> c_2<T> a(kotlin.jvm.functions.Function0<? extends T> initializer) {
    return new i(initializer, (Object)null, 2, (kotlin.jvm.internal.DefaultConstructorMarker)null);
  }
}

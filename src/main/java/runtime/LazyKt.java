/*
 * Makes a synchronized lazy value; mask 2 drops the lock argument, so the value locks on itself.
 */
package runtime;

class LazyKt {
  public static <T> kotlin.Lazy<T> lazy(kotlin.jvm.functions.Function0<? extends T> initializer) {
    return new SynchronizedLazyImpl(initializer, (Object)null, 2, (kotlin.jvm.internal.DefaultConstructorMarker)null);
  }
}

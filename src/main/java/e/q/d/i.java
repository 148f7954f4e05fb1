package e.q.d;

import java.io.Serializable;

/**
 * Lazy value; the sentinel k.a in f means it is not computed yet.
 */
final class i<T> implements c_2<T>, Serializable {
  private kotlin.jvm.functions.Function0<? extends T> e_4;

  /**
   * Volatile so the unlocked fast path sees a fully stored value.
   */
  private volatile Object f;

  private final Object g;

  public boolean a() {
    return this.f != k.a;
  }

  @Override
  public T getValue() {
    Object current = this.f;
    k uninitialized = k.a;
    if (current != uninitialized) {
      return (T)current;
    } else {
      Object result;
      // Double-checked: the initializer runs once under the lock, then is released.
      synchronized (this.g) {
        result = this.f;
        if (result == uninitialized) {
          kotlin.jvm.functions.Function0<? extends T> initializer = this.e_4;
          // If the initializer throws, f keeps the sentinel and the next call tries again.
          T created = initializer.invoke();
          result = created;
          this.f = created;
          // Dropping the initializer lets whatever it captured be collected.
          this.e_4 = null;
        }
      }

      return (T)result;
    }
  }

  @Override
  public String toString() {
    // Never forces initialization.
    return this.a() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
  }

  public i(kotlin.jvm.functions.Function0<? extends T> initializer, Object lock) {
    this.e_4 = initializer;
    this.f = k.a;
    Object monitor = lock;
    // A null lock makes the instance itself the monitor.
    if (lock == null) {
      monitor = this;
    }

    this.g = monitor;
  }

  // A set bit 2 in mask means the lock argument was left out.
  public i(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);
  }
}

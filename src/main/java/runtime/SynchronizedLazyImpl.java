package runtime;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;

/**
 * Lazy value; the sentinel UNINITIALIZED_VALUE in value means it is not computed yet.
 */
final class SynchronizedLazyImpl<T> implements kotlin.Lazy<T>, Serializable {
  /**
   * Not volatile: written, read and cleared only under the lock.
   */
  private kotlin.jvm.functions.Function0<? extends T> initializer;

  /**
   * Volatile so the unlocked fast path sees a fully stored value.
   */
  private volatile Object value;

  /**
   * Either the caller's lock or this instance; never null after construction.
   */
  private final Object lock;

  @Override
  public boolean isInitialized() {
    return this.value != UNINITIALIZED_VALUE.INSTANCE;
  }

  @Override
  public T getValue() {
    Object current = this.value;
    UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
    // Fast path: once set, the value is returned without taking the lock.
    if (current != uninitialized) {
      return (T)current;
    } else {
      Object result;
      // Double-checked: the initializer runs once under the lock, then is released.
      synchronized (this.lock) {
        result = this.value;
        // Re-read under the lock, since another thread may have set it while this one waited.
        if (result == uninitialized) {
          kotlin.jvm.functions.Function0<? extends T> initializer = this.initializer;
          // If the initializer throws, value keeps the sentinel and the next call tries again.
          T created = initializer.invoke();
          result = created;
          // value is written before initializer is cleared, so a later thread sees the value and
          // never calls the null initializer.
          this.value = created;
          // Dropping the initializer lets whatever it captured be collected.
          this.initializer = null;
        }
      }

      return (T)result;
    }
  }

  @Override
  public String toString() {
    // Never forces initialization.
    return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
  }

  public SynchronizedLazyImpl(kotlin.jvm.functions.Function0<? extends T> initializer, Object lock) {
    this.initializer = initializer;
    this.value = UNINITIALIZED_VALUE.INSTANCE;
    Object monitor = lock;
    // A null lock makes the instance itself the monitor.
    if (lock == null) {
      monitor = this;
    }

    this.lock = monitor;
  }

  // A set bit 2 in mask means the lock argument was left out.
  public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);
  }
}

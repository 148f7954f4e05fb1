package e.q.d;

/**
 * A value computed on first use, such as i.
 */
public interface c_2<T> {
  T getValue();
}

package e.q.d;

/**
 * Marks a lazy value i that is not computed yet.
 */
final class k {
  static final k a = new k();

  private k() {
  }
}

package e.q.d;

/**
 * Source of the runtime's current version, a_2.i_2.
 */
final class b_2 {
  public static a_2 a() {
    kotlin.KotlinVersion current = kotlin.KotlinVersion.CURRENT;
    return new a_2(current.getMajor(), current.getMinor(), current.getPatch());
  }
}

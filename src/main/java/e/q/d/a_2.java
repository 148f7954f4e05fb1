package e.q.d;

/**
 * Three-part version; ordering, equality and hashing use only the packed value.
 */
public final class a_2 implements Comparable<a_2> {
  public static final a_2 i_2 = b_2.a();
  private final int f;
  private final int g;
  private final int h;
  private final int e_4;

  @Override
  public int compareTo(a_2 other) {
    // Packed values lie in 0..16777215, so this subtraction cannot overflow.
    return this.e_4 - other.e_4;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else {
      a_2 that = other instanceof a_2 ? (a_2)other : null;
      return that != null && this.e_4 == that.e_4;
    }
  }

  @Override
  public int hashCode() {
    return this.e_4;
  }

  @Override
  public String toString() {
    return this.f + "." + this.g + "." + this.h;
  }

  public a_2(int f, int g, int h) {
    this.f = f;
    this.g = g;
    this.h = h;
    this.e_4 = this.b(this.f, this.g, this.h);
  }

  // Packs three 0..255 components into one comparable int.
  private final int b(int high, int middle, int low) {
    // Values above 255 would spill into the next component and make different versions compare
    // equal.
    if (high < 0 || 255 < high || middle < 0 || 255 < middle || low < 0 || 255 < low) {
      String message = "Version components are out of range: " + high + '.' + middle + '.' + low;
      throw new IllegalArgumentException(message.toString());
    } else {
      // For example 1.2.3 packs to 65536 + 512 + 3 = 66051.
      return (high << 16) + (middle << 8) + low;
    }
  }
}

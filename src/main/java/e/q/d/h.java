package e.q.d;

import java.io.Serializable;

/**
 * Immutable pair; a and c both return the first value, b and d the second.
 */
public final class h<A, B> implements Serializable {
  private final A e_4;
  private final B f;

  public h(A e_4, B f) {
    this.e_4 = e_4;
    this.f = f;
  }

  public final A a() {
    return this.e_4;
  }

  public final B b() {
    return this.f;
  }

  public final A c() {
    return this.e_4;
  }

  public final B d() {
    return this.f;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof h) {
        h that = (h)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.e_4, that.e_4) || !kotlin.jvm.internal.Intrinsics.areEqual(this.f, that.f)) {
          return false;
        }
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    A valueA = this.e_4;
    // A null part hashes as 0; parts hashing to 1 and 2 give 1 * 31 + 2 = 33.
    int result = (valueA != null ? valueA.hashCode() : 0) * 31;
    B valueB = this.f;
    return result + (valueB != null ? valueB.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "(" + this.e_4 + ", " + this.f + ")";
  }
}

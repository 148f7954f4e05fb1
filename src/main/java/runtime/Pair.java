/*
 * Holds two values as one immutable, serializable value, with equality, hashing and text built
 * from both parts.
 */
package runtime;

import java.io.Serializable;

/**
 * Immutable pair; component1 and getFirst both return the first value, component2 and getSecond the second.
 */
public final class Pair<A, B> implements Serializable {
  private final A first;
  private final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public final A component1() {
    return this.first;
  }

  public final B component2() {
    return this.second;
  }

  public final A getFirst() {
    return this.first;
  }

  public final B getSecond() {
    return this.second;
  }

  @Override
  public boolean equals(Object other) {
    // The same reference is equal at once; otherwise other must be a Pair whose parts are both
    // equal, two nulls counting as equal, and the type arguments are not compared.
    if (this != other) {
      if (other instanceof Pair) {
        Pair that = (Pair)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.first, that.first) || !kotlin.jvm.internal.Intrinsics.areEqual(this.second, that.second)) {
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
    A valueA = this.first;
    // The hash is 31 × hash(first) + hash(second), with 0 for null: parts hashing to 2 and 5 give
    // 67.
    int result = (valueA != null ? valueA.hashCode() : 0) * 31;
    B valueB = this.second;
    return result + (valueB != null ? valueB.hashCode() : 0);
  }

  @Override
  public String toString() {
    // Prints as (first, second), for example (1, null).
    return "(" + this.first + ", " + this.second + ")";
  }
}

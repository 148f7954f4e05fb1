/*
 * Immutable major.minor.patch value. Its ordering, equality and hash all use a single packed int,
 * while toString prints the three parts.
 */
package runtime;

public final class KotlinVersion implements Comparable<KotlinVersion> {
  public static final KotlinVersion CURRENT = KotlinVersionCurrentValue.get();
  private final int major;
  private final int minor;
  private final int patch;
  private final int version;

  @Override
  public int compareTo(KotlinVersion other) {
    // The subtraction cannot overflow because packed values lie between 0 and 16777215.
    return this.version - other.version;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else {
      KotlinVersion that = other instanceof KotlinVersion ? (KotlinVersion)other : null;
      return that != null && this.version == that.version;
    }
  }

  @Override
  public int hashCode() {
    return this.version;
  }

  @Override
  public String toString() {
    return this.major + "." + this.minor + "." + this.patch;
  }

  public KotlinVersion(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    // Out-of-range parts make the constructor throw IllegalArgumentException.
    this.version = this.versionOf(this.major, this.minor, this.patch);
  }

  // Packs three 0..255 components into one comparable int.
  private final int versionOf(int high, int middle, int low) {
    if (high < 0 || 255 < high || middle < 0 || 255 < middle || low < 0 || 255 < low) {
      String message = "Version components are out of range: " + high + '.' + middle + '.' + low;
      throw new IllegalArgumentException(message.toString());
    } else {
      // Each part gets its own byte; for example, 1.9.0 packs to 65536 + 2304 + 0 = 67840, so
      // numeric order matches version order.
      return (high << 16) + (middle << 8) + low;
    }
  }
}

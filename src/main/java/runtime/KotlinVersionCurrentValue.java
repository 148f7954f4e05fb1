package runtime;

/**
 * Source of the runtime's current version, KotlinVersion.CURRENT.
 */
final class KotlinVersionCurrentValue {
  public static KotlinVersion get() {
    kotlin.KotlinVersion current = kotlin.KotlinVersion.CURRENT;
    // Copies the components; the constructor throws if any is above 255.
    return new KotlinVersion(current.getMajor(), current.getMinor(), current.getPatch());
  }
}

package app.core;

import android.content.Context;

import control_systems.docq.R;

import java.util.Arrays;

import kotlin.NoWhenBranchMatchedException;

/**
 * Container enumeration for duplex printing modes.
 */
public enum DuplexMode {
  Simplex,
  Book,
  Calendar;

  /**
   * Gets a localised name for the current duplex mode.
   * @param context context that has a localisations file attached
   * @param skipSimplex boolean for whether the "Simplex" entry is left out of the list of values
   * @return localised string identifying the duplex mode
   */
  public final String localizedName(Context context, boolean skipSimplex) {
    String[] stringArray = context.getResources().getStringArray(R.array.job_details_duplex_modes);
    if (skipSimplex) {
      stringArray = Arrays.copyOfRange(stringArray, 1, stringArray.length);
    }
    // The offset is 1 when the first (simplex) entry is omitted
    int index = Companion.indexOf(this) - (skipSimplex ? 1 : 0);
    // Simplex with skipSimplex gives -1, which falls back to the first remaining entry rather than
    // throwing.
    if (index < 0 || index >= stringArray.length) {
      index = 0;
    }
    return stringArray[index];
  }

  /**
   * Gets the API identifier string that corresponds to this duplex mode.
   * @return json / api string identifier
   */
  public final String getApiName() {
    // These strings are the identifiers sent to the server and must match its names exactly.
    switch (this) {
      case Simplex:
        return "Simplex";
      case Book:
        return "DuplexBook";
     case Calendar:
        return "DuplexCalendar";
     default:
        throw new NoWhenBranchMatchedException();
    }
  }

  /* Companion object declaration */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    /**
     * Fetches the index of the supplied duplex mode
     * @param duplexMode duplex mode to lookup index for; null defaults to zero
     * @return index of duplex mode
     */
    public final int indexOf(DuplexMode duplexMode) {
      if (duplexMode == null) {
        return 0;
      }
      switch (duplexMode) {
        case Simplex:
          return 0;
        case Book:
          return 1;
        case Calendar:
          return 2;
        default:
          return 0;
      }
    }
  }
}

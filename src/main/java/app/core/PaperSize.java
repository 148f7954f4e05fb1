package app.core;

/**
 * Paper size enumeration with conversions to and from numeric paper size
 * codes. The numeric code of a paper size equals its enum ordinal value.
 */
public enum PaperSize {
  Unknown,
  A3,
  A4,
  A5,
  A6,
  B4,
  B5,
  Postcard,
  Invoice,
  Executive,
  Legal,
  Letter,
  Tabloid,
  AnsiC,
  AnsiD,
  AnsiE;

  /**
   * Fetch the numeric code that identifies the paper size
   */
  public static int toCode(PaperSize paperSize) {
    // Passing null throws NullPointerException from the switch; the default branch is reached only
    // by a constant that is not listed.
    switch (paperSize) {
      case Unknown:
        return 0;
      case A3:
        return 1;
      case A4:
        return 2;
      case A5:
        return 3;
      case A6:
        return 4;
      case B4:
        return 5;
      case B5:
        return 6;
      case Postcard:
        return 7;
      case Invoice:
        return 8;
      case Executive:
        return 9;
      case Legal:
        return 10;
      case Letter:
        return 11;
      case Tabloid:
        return 12;
      case AnsiC:
        return 13;
      case AnsiD:
        return 14;
      case AnsiE:
        return 15;
      default:
        // Code 2 is A4, the same fallback fromCode uses for unknown codes.
        return 2; // Treat as default paper size
    }
  }

  /**
   * Converts a numeric paper size code; unknown codes map to A4
   *
   * @param code zero-based numeric paper size code
   * @return paper size object
   */
  public static PaperSize fromCode(int code) {
    // Codes must stay in step with toCode; any value outside 0 to 15, including negatives, becomes
    // A4 rather than Unknown.
    switch (code) {
      case 0:
        return Unknown;
      case 1:
        return A3;
      case 2:
        return A4;
      case 3:
        return A5;
      case 4:
        return A6;
      case 5:
        return B4;
      case 6:
        return B5;
      case 7:
        return Postcard;
      case 8:
        return Invoice;
      case 9:
        return Executive;
      case 10:
        return Legal;
      case 11:
        return Letter;
      case 12:
        return Tabloid;
      case 13:
        return AnsiC;
      case 14:
        return AnsiD;
      case 15:
        return AnsiE;
      default:
        return A4;
    }
  }

  /**
   * Gets a short-form, non-localised string identifying the paper size.
   * @return short-form string of paper size
   */
  public String getLabel() {
    switch (this) {
      case Unknown:
        return "Unknown";
      case A3:
        return "A3";
      case A4:
        return "A4";
      case A5:
        return "A5";
      case A6:
        return "A6";
      case B4:
        return "B4";
      case B5:
        return "B5";
      case Postcard:
        return "Postcard";
      case Invoice:
        return "Invoice";
      case Executive:
        return "Executive";
      case Legal:
        return "Legal";
      case Letter:
        return "Letter";
      case Tabloid:
        return "Tabloid";
      case AnsiC:
        return "AnsiC";
      case AnsiD:
        return "AnsiD";
      case AnsiE:
        return "AnsiE";
      default:
        // Reached only by a constant missing from this switch; adding a size without a label
        // throws here.
        throw new IllegalArgumentException();
    }
  }
}

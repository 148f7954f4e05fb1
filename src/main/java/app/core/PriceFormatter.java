package app.core;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class providing a static function to format a money value according
 * to settings that are loaded from the server; the integer value is scaled by
 * a factor of 100 by default, and until formatters have been configured the
 * unscaled value is returned as a plain number string.
 */
public final class PriceFormatter {
  /**
   * Divisor applied to every price; configure replaces it with 10 to the power of
   * DigitsAfterDecimal, so 2 digits gives 100 and 1999 becomes 19.99.
   */
  private static double unitScale = 100;

  private static DecimalFormat positiveFormatter;
  private static DecimalFormat negativeFormatter;

  /**
   * Formats a value as string money representation by scaling the value and
   * applying the server-loaded formatter, if any.
   * @param price integer value of money
   * @return formatted money string
   */
  public static String formatPrice(long price) {
    // The sign test uses the unscaled long, so a negative price always picks the negative
    // formatter even when scaling rounds it to zero.
    double dp = price;
    dp /= unitScale;

    if (price < 0) {
      // Before configure has run, the raw long is returned unscaled, so 1999 prints as "1999"
      // rather than "19.99".
      return (negativeFormatter != null) ? negativeFormatter.format(dp) : String.valueOf(price);
    } else {
      return (positiveFormatter != null) ? positiveFormatter.format(dp) : String.valueOf(price);
    }
  }

  /**
   * Reads a JSON data object for the price formatter item and extracts the
   * settings that tweak the output values.
   * @param json loaded json object
   * @throws JSONException thrown if a field is missing
   */
  public static void configure(JSONObject json) throws JSONException {
    String positivePattern = json.getString("PositivePattern");
    String negativePattern = json.getString("NegativePattern");
    String separatorString = json.getString("DecimalSeperator");
    int unitsAfterDecimal = json.getInt("DigitsAfterDecimal");
    String symbol = json.getString("Symbol");

    // A value of 0 gives a scale of 1 and no decimal part; a negative value gives a fractional
    // scale that multiplies prices instead.
    unitScale = Math.pow(10, unitsAfterDecimal);
    // Configure correct formatting
    StringBuilder numberFormat = new StringBuilder("0");
    // Builds "0" followed by one zero per decimal digit, e.g. 3 digits gives "0.000", so trailing
    // zeros are always shown.
    if (unitsAfterDecimal > 0) {
      numberFormat.append(".");
      for (int i = 0; i < unitsAfterDecimal; i++) {
        numberFormat.append("0");
      }
    }

    // Every "#" and "$" in the server pattern is replaced, so a pattern such as "$ #" with symbol
    // "€" becomes "€ 0.00".
    positivePattern = positivePattern.replace("#", numberFormat.toString());
    positivePattern = positivePattern.replace("$", symbol);
    negativePattern = negativePattern.replace("#", numberFormat.toString());
    negativePattern = negativePattern.replace("$", symbol);

    // Assign decimal separator
    DecimalFormatSymbols decimalSeparator = new DecimalFormatSymbols();
    // Only the first character is used; an empty separator string throws
    // StringIndexOutOfBoundsException after unitScale has already changed.
    decimalSeparator.setDecimalSeparator(separatorString.charAt(0));

    // Create price formatters
    positiveFormatter = new DecimalFormat(positivePattern);
    // UP rounds away from zero, so any fraction beyond the shown digits moves the amount up in
    // magnitude.
    positiveFormatter.setRoundingMode(RoundingMode.UP);
    positiveFormatter.setDecimalFormatSymbols(decimalSeparator);
    // If this pattern throws, the positive formatter and scale already hold new settings while the
    // negative formatter keeps the old one.
    negativeFormatter = new DecimalFormat(negativePattern);
    negativeFormatter.setRoundingMode(RoundingMode.UP);
    negativeFormatter.setDecimalFormatSymbols(decimalSeparator);
  }

  /* Companion object declaration */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    /**
     * Formats a value as string money representation by scaling the value and
     * applying the server-loaded formatter, if any.
     * @param price integer value of money
     * @return formatted money string
     */
    public final String format(long price) {
        return PriceFormatter.formatPrice(price);
    }

    /**
     * Reads a JSON data object for the price formatter item and extracts the
     * settings that tweak the output values.
     * @param json loaded json object
     * @throws JSONException thrown if a field is missing
     */
    public final void applyJson(JSONObject json) throws JSONException {
      PriceFormatter.configure(json);
    }
  }
}

/*
 * Argument checks that throw IllegalArgumentException, falling back to a generic message when the
 * given one is blank.
 */
package util.codec;

public abstract class Assertions {

  private static void check(boolean action, String message) {
    if (!action) {
      final String m = isNotBlank(message) ? message : "Received an invalid parameter";
      throw new IllegalArgumentException(m);
    }
  }

  public static void checkNotBlank(String value, String message) {
    check(isNotBlank(value), message);
  }

  public static void checkNotNull(Object value, String message) {
    check(value != null, message);
  }

  /**
   * True only if some character is not whitespace: "  " gives false, " a" gives true.
   */
  public static boolean isNotBlank(String value) {
    boolean notBlank = false;
    if (!(value == null || value.isEmpty())) {
      final int nonWhitespaceLength = value.length();
      for (int i = 0; i < nonWhitespaceLength; i++) {
        if (!Character.isWhitespace(value.charAt(i))) {
          notBlank = true;
          break;
        }
      }
    }
    return notBlank;
  }
}

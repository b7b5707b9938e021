package common;

/** Argument checks. */
public final class Preconditions {
  private Preconditions() {}

  /** Throws IllegalArgumentException when the expression is false. */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}

/*
 * Holds two integer Android layout resource identifiers as constants.
 */
package layoutids;

public final class LayoutIds  {
  public static final int layoutOne = 2131492992;

  public static final int layoutTwo = 2131493201;
}

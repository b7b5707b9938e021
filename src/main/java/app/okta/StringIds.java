/*
 * Holds three integer Android string resource identifiers as constants.
 */
package app.okta;

public final class StringIds  {
  public static final int stringOne = 2131820689;

  public static final int stringTwo = 2131820690;

  public static final int stringThree = 2131821461;
}

/*
 * Holds two fixed integer attribute identifiers as compile-time constants.
 */
package app.res2;

public final class AttrResourceIds {
  public static final int attrIdFirst = 2130771981;

  public static final int attrIdSecond = 2130771982;
}

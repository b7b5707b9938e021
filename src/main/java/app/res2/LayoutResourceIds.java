package app.res2;

/**
 * Fixed layout resource id constants.
 */
public final class LayoutResourceIds {
  public static final int layoutIdFirst = 2130903040;

  public static final int layoutIdSecond = 2130903041;

  public static final int layoutIdThird = 2130903042;
}

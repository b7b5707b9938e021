package app.res2;

/**
 * Fixed value resource id constant.
 */
public final class ValueResourceIds {
  public static final int valueIdFirst = 2130968722;
}

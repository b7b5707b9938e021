package app.recommendations;

/**
 * Holds view id constants; the values are fixed resource ids, not computed at runtime.
 */
public final class ViewIds {
  public static final int primaryId = 2131361815;
  public static final int secondaryId = 2131361833;
}

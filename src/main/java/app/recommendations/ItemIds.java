/*
 * Exposes the recommendations selection menu resource as one constant.
 */
package app.recommendations;

public final class ItemIds {
  public static final int rowId = com.selbero.azimov.R.menu.recommendations_selection;
}

package app.res2;

import com.selbero.azimov.R;

/**
 * Fixed value resource id constant.
 */
public final class ValueResourceIds {
  public static final int valueIdFirst = 2130968722;

  // by the name the code gives it: hands on R's id
  public static final int optionButtonStyle = R.attr.optionButtonStyle;
}

package app.ui.details;

import java.util.Date;

/**
 * Supplies a date together with two accompanying text labels.
 */
public interface DateInfo {
    Date getDate();

    String getFirstLabel();

    String getSecondLabel();
}

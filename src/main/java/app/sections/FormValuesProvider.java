package app.sections;

import java.util.Map;

/**
 * A contract specifying how data should be returned.
 *
 */
public interface FormValuesProvider {
    /**
     * Return a map of values constituting the section at this point in time.
     *
     * @return the map of values to submit
     */
    Map<? extends String, ? extends String> getFormValues();
}

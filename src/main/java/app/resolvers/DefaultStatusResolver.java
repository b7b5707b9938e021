package app.resolvers;

import com.selbero.azimov.Controller;
import app.events.AccessRestriction;
import app.sync.FeatureRestrictions;
import app.ui.details.EnabledStatusResolver;

/**
 * Enables an item whose access restriction the user's stored permissions meet (an empty
 * restriction meets any).
 */
public class DefaultStatusResolver extends EnabledStatusResolver {

    @Override
    protected boolean isEnabledFor(AccessRestriction restriction) {
        return FeatureRestrictions.getInstance().isPermitted(Controller.getAppContext(), restriction.getRestrictionType());
    }
}

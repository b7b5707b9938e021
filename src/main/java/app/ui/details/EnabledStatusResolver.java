package app.ui.details;

import app.events.AccessRestriction;
import app.model.types.AllowedState;

/**
 * Maps a restriction's effect string and an enabled flag to an AllowedState. Subclasses supply
 * only the flag through isEnabledFor; the final getStatus combines the two, so the mapping cannot
 * be overridden through it.
 */
public abstract class EnabledStatusResolver {

    protected AllowedState resolveStatus(AccessRestriction restriction, boolean enabled) {
        // A null or unrecognised effect matches no branch, so the result stays enabled, for
        // example "other" with either flag.
        AllowedState status = AllowedState.enabled;
        String state = restriction.getAccessEffect();
        if (enabled) {
            if ("enabled".equals(state)) {
                status = AllowedState.enabled;
            } else if ("disabled".equals(state)) {
                status = AllowedState.disabled;
            } else if ("visible".equals(state)) {
                status = AllowedState.enabled;
            }
        } else {
            // a "disabled" effect leaves the status enabled here
            if ("enabled".equals(state)) {
                // With the flag false, an "enabled" effect becomes disabled and "visible" becomes
                // invisible.
                status = AllowedState.disabled;
            } else if ("visible".equals(state)) {
                status = AllowedState.invisible;
            }
        }

        return status;
    }

    protected abstract boolean isEnabledFor(AccessRestriction restriction);

    public final AllowedState getStatus(AccessRestriction restriction) {
        return resolveStatus(restriction, isEnabledFor(restriction));
    }
}

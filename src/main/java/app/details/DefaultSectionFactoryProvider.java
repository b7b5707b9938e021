/*
 * Returns a new status resolver, role-based when access restriction by user roles is enabled in
 * config and the default one otherwise.
 */
package app.details;

import app.config.AppConfig;

import app.resolvers.DefaultStatusResolver;
import app.resolvers.RoleBasedStatusResolver;

import app.ui.details.EnabledStatusResolver;

public class DefaultSectionFactoryProvider {

    public static EnabledStatusResolver create() {
        return AppConfig.isAccessRestrictionUserRolesEnabled() ? new RoleBasedStatusResolver() : new DefaultStatusResolver();
    }

}

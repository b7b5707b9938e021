package app.resolvers;

/**
 * The resolver while access restrictions go by user roles: FeatureRestrictions then matches the
 * restriction against the signed-in user's role names instead of the stored permissions.
 */
public class RoleBasedStatusResolver extends DefaultStatusResolver {
}

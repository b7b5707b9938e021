/*
 * Supplies the space-separated LinkedIn permission scopes requested at login; subclasses may
 * replace them.
 */
package integration.linkedin

open class LinkedInScopes {

    open val scopes: String
        get() = "r_emailaddress r_liteprofile w_member_social"
}

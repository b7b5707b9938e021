/*
 * Callback that receives the current list of account roles.
 */
package app.analytics2

import app.account.Role

internal interface GroupListener {
    fun onRoles(roles: List<Role>)
}

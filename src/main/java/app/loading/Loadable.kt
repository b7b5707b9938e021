/*
 * Declares a suspending load that returns sponsorship data, or null.
 */
package app.loading

import app.sponsorship2.SponsorshipData

interface Loadable {
    suspend fun load(): SponsorshipData?
}

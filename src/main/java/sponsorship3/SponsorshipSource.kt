/*
 * Declares suspending get and set for SponsorshipData, so implementations can do storage work off
 * the caller's thread.
 */
package sponsorship3

import app.sponsorship2.SponsorshipData

interface SponsorshipSource {

    suspend fun get(): SponsorshipData

    suspend fun set(sponsorshipData: SponsorshipData)
}

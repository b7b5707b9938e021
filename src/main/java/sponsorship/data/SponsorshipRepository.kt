/*
 * Exposes sponsorship data as an observable stream for callers to subscribe to.
 */
package sponsorship.data

import app.sponsorship2.SponsorshipData
import io.reactivex.Observable

internal interface SponsorshipRepository {
    fun observeSponsorships(): Observable<SponsorshipData>
}

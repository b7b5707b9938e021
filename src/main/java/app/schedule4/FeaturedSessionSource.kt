package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Observable
import schedule.model.FeaturedSession

/** Provides loading of featured session data. */
class FeaturedSessionSource(
    /** Provides access to session data. */
    private val repository: CatalogSource
) : SessionSearchSource {
    /** Returns the featured sessions for the phrase key. */
    override fun loadSessions(featuredPhraseKey: String): Observable<List<FeaturedSession>> {
        // Converts the single-result lookup into a stream for callers expecting an Observable.
        return repository.getFeaturedByPhrase(featuredPhraseKey).toObservable()
    }
}

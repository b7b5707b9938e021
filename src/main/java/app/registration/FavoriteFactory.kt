/*
 * Picks a favorite presenter for a data object. It first checks whether the registry supports the
 * object's details display type, then looks at the object's own state.
 */
package app.registration

import app.details.DefaultRendererFactory
import app.events.UnfavoritableFavoriteItem as DisabledFavoritePresenter
import app.events.NoOpFavoriteItem
import app.events.RankedFavoritePresenter
import app.registry.DetailsTypeRegistry as FeatureRegistry
import app.ui.details.FavoriteItem
import com.selbero.azimov.model.DataObject

class FavoriteFactory : DefaultRendererFactory() {

  override fun create(dataObject: DataObject): FavoriteItem {
    val favoritedState = dataObject.count3
    // pinnable
    return if (FeatureRegistry.getInstance().isSupported(dataObject.detailsDisplayType)) {
      // The branches are checked in order. A negative count3 or a disabled object wins over
      // everything else, so extraCount 3 with count3 -1 still gets the disabled presenter.
      when {
        favoritedState < 0 || !dataObject.isEnabled2 -> DisabledFavoritePresenter(dataObject)
        dataObject.extraCount > 0 -> RegistrationFavoriteItem(dataObject)
        RankedFavoritePresenter.getMaxRank() > 2 -> RankedFavoritePresenter(dataObject)
        else -> createToggle(dataObject)
      }
    } else {
      // bookmarkable
      NoOpFavoriteItem()
    }
  }
}

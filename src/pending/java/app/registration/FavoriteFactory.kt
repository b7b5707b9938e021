package app.registration

import app.details.DefaultRendererFactory
import app.events.DisabledFavoritePresenter
import app.events.NoOpFavoriteItem
import app.events.RankedFavoritePresenter
import app.features.FeatureRegistry
import app.ui.details.FavoriteItem
import com.selbero.azimov.model.DataObject

class FavoriteFactory : DefaultRendererFactory() {

  override fun create(dataObject: DataObject): FavoriteItem {
    val favoritedState = dataObject.favorited
    // pinnable
    return if (FeatureRegistry.getInstance().isPinnable(dataObject.detailsDisplayType)) {
      when {
        // The order matters: a negative state or a disabled favorite wins over the registration
        // and ranking checks.
        favoritedState < 0 || !dataObject.isFavoriteEnabled -> DisabledFavoritePresenter(dataObject)
        // Items with a positive extra count use the registration flow with its confirm dialog.
        dataObject.extraCount > 0 -> RegistrationFavoriteItem(dataObject)
        // Ranked favorites are used only when more than two ranks are configured.
        RankedFavoritePresenter.maxRank > 2 -> RankedFavoritePresenter(dataObject)
        else -> createDefault(dataObject)
      }
    } else {
      // bookmarkable
      NoOpFavoriteItem()
    }
  }
}

package match.viewmodel

import app.recommend.ScheduleRecommendConfig
import app.util.ModelHelper
import app.model.types.ObjectType
import recommendations.ObjectTypeDTO
import recommendations.RecommendationDTO

/***
 * Provides mapping functionality to translate view models to/from
 * view models and webservice model objects
 */
class MatchViewModelMapper(private val config: ScheduleRecommendConfig,
                           private val objectTypes: List<ObjectTypeDTO>) {

    /**
     * Only the first object type's subtype is sent back; it is null when the list is empty.
     */
    private val firstTypeName: String?
        get() = objectTypes.getOrNull(0)?.subtype

    /**
     * Adapts a match to the configuration view (fills with valid serials or leaves
     * them empty depending on configuration setting
     * @param match The raw match item
     */
    fun adapt(match: CellItem): CellItem? =
         if (config.isAutoRefresh) {
             fillSerial(match)
         } else {
             wrapDefault((match))
         }

    /**
     * Translates the webservice model into the view model for display
     * @param matches Webservice models for the view models
     */
    fun toViewModels(matches: List<RecommendationDTO>): List<CellItem> =
            matches.mapNotNull { toViewModel(it) }.filter { it.isValid() }

    /**
     * Translates the view models into webservice model equivalents
     * @param matchViewModels The view models for the recommended data
     */
    fun toMatchModels(matchViewModels: List<CellItem>): List<RecommendationDTO> =
            matchViewModels.mapNotNull { toMatchModel(it) }

    /**
     * Wraps a raw item with an empty serial/id to indicate no data
     * @param match The raw item with no ID
     */
    private fun wrapDefault(match: CellItem): CellItem {
        val type = match.dataType()
        // The "-1" serial marks the item as empty; the non-null assertion throws for items other
        // than cell, tile or tag.
        return EmptyViewModel(withSerial(type, "-1", match)!!)
    }

    private fun fillSerial(match: CellItem): CellItem? {
        val type = match.dataType()
        // Auto refresh gives the item a random serial of the same data type, so the displayed
        // object changes on each adapt.
        val serial = ModelHelper.randomSerialFor(type)
        return withSerial(type, serial, match)
    }

    /**
     * Applies a serial to an item and returns the updated item
     * @param type The type of the dataobject inside of the data item
     * @param serial The ID for the data object
     * @param match The item holding the dataobject
     */
    private fun withSerial(type: ObjectType, serial: String, match: CellItem): CellItem? {
        val dataObject = type.getDataObjectFromSerial(serial)
        return when (match) {
            is CellViewModel -> CellViewModel(dataObject, match.cellText ?: "")
            is TileViewModel -> TileViewModel(dataObject, match.tileText() ?: "")
            is TagViewModel -> TagViewModel(dataObject, mutableListOf())
            else -> null
        }
    }

    /**
     * Converts webservice match model to view model
     */
    private fun toViewModel(recommendation: RecommendationDTO): CellItem? {
        val type = ObjectType.getFromShortType(recommendation.objectType.type)
        return when {
            ObjectType.INVALID == type -> {
                null
            }
            else -> {
                // work out what type of viewmodel
                val dataObject = type.getDataObjectFromSerial(recommendation.objectId)
                // The name is read only for its side effect on the data object, and the result is
                // discarded.
                dataObject.name()
                // Recommendation types that match no view type are dropped, just like unknown
                // object types above.
                when (CellItem.ViewType.fromString(recommendation.recommendationType)) {
                    CellItem.ViewType.CELL -> CellViewModel(dataObject, recommendation.recommendationPhrase)
                    CellItem.ViewType.TILE -> TileViewModel(dataObject, recommendation.recommendationPhrase)
                    CellItem.ViewType.TAG -> TagViewModel(dataObject, recommendation.recommendationIds)
                    else -> null
                }
            }
        }
    }

    /**
     * Converts a view mapped object to the web service equivalent
     * @param matchViewModel The objekt
     */
    fun toMatchModel(matchViewModel: CellItem): RecommendationDTO? {
        var matchModel: RecommendationDTO? = null
        // Invalid items give null, which the list mapping above then skips.
        if (matchViewModel.isValid()) {
            val phrase = when (matchViewModel) {
                is CellViewModel -> matchViewModel.cellText
                is TileViewModel -> matchViewModel.tileText()
                else -> null
            }
            // The ids are copied into a new list, so later changes to the view model do not reach
            // the outgoing model.
            matchModel = RecommendationDTO(
                    matchViewModel.id,
                    ObjectTypeDTO(
                            ModelHelper.toShortName(matchViewModel.dataType().tableName),
                            firstTypeName),
                    matchViewModel.viewType.name,
                    phrase,
                    ArrayList(matchViewModel.tags))
        }
        return matchModel
    }
}

/*
 * Converts object types between the data layer and DTO form, copying type and subtype unchanged in
 * both directions.
 */
package recommendations

import recommendation.data.RecommendationObjectType

fun RecommendationObjectType.toObjectType(): ObjectTypeDTO =
    ObjectTypeDTO(type, subtype)

fun ObjectTypeDTO.toDataType(): RecommendationObjectType =
    RecommendationObjectType(type, subtype)

fun List<ObjectTypeDTO>.toDataTypes(): List<RecommendationObjectType> =
    map { RecommendationObjectType(it.type, it.subtype) }

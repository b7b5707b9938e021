/*
 * Immutable pair of a numeric feature id and its original serial string.
 */
package app.map.model

data class MapFeatureViewModel(val featureId: Long, val originalSerial: String)

/*
 * Fields every request shares: the source, the remote-or-local choice and the object types.
 */
package recommendations

interface RecommendationRequest {
    val source: String?
    val useRemote: Boolean
    val objectTypes: List<ObjectTypeDTO>
}

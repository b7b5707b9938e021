/*
 * Contract for registering map creators by name and looking them up.
 */
package map.feature

interface MapCreatorRegistry {

    fun getCreators(): List<MapCreator>

    fun register(name: String, mapCreator: MapCreator)

    fun getCreator(name: String): MapCreator?
}

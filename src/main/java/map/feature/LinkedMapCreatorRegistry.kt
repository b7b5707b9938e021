/*
 * Keeps map creators by name in an insertion-ordered map; registering an existing name replaces
 * its creator but keeps its original position.
 */
package map.feature

class LinkedMapCreatorRegistry : MapCreatorRegistry {

    private val creators = mutableMapOf<String, MapCreator>()

    override fun getCreator(name: String): MapCreator? {
        return creators[name]
    }

    override fun getCreators(): List<MapCreator> {
        return creators.values.toList()
    }

    override fun register(name: String, mapCreator: MapCreator) {
        creators[name] = mapCreator
    }
}

/*
 * Maps a numeric entity, session or event-type id to its linked category objects.
 */
package survey.links

import app.survey4.LinkedObjectDTO

interface CategoryResolver {
    fun findEntityCategories(id: Long): List<LinkedObjectDTO>

    fun findSessionCategories(id: Long): List<LinkedObjectDTO>

    fun findEventTypeCategories(id: Long): List<LinkedObjectDTO>
}

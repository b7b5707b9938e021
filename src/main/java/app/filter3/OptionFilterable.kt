/*
 * Filterable carrying the category identifiers that CategoryFilter matches against.
 */
package app.filter3

import app.timerange.Filterable
import com.pritelor.core.model.ObjectIdentifier

interface OptionFilterable : Filterable {

    val categoryIds: List<ObjectIdentifier>

}

/*
 * Maps an object identifier to a data object through its toModel extension, which may yield null.
 */
package interest.usecase

import app.interests.legacy.toModel
import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.DataObject

internal object DefaultInterestMapper : ((ObjectIdentifier) -> DataObject?) {
    override fun invoke(id: ObjectIdentifier): DataObject? {
        return id.toModel()
    }
}

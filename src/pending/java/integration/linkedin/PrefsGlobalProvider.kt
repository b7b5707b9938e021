package integration.linkedin

import com.selbero.azimov.model.PrefsGlobal

/**
 * Supplies the global preferences instance lazily, each time it is invoked.
 */
internal object PrefsGlobalProvider : () -> PrefsGlobal {
    override fun invoke(): PrefsGlobal {
        return PrefsGlobal.getInstance()
    }
}

package app.lanbemex

import map.feature.DefaultMapCreator

/**
 * Represents a special component for using with a deep maps module, which has a [LanbeMexModule] available.
 */
interface TelroLinCreator : DefaultMapCreator {
    /**
     * The module is reached here so maps built by this creator can read its config and features.
     */
    val lanbeMexModule: LanbeMexModule
}

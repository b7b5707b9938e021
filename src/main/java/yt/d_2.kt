package yt

import kotlin.reflect.KDeclarationContainer

/**
 * Extends KDeclarationContainer with b(), which returns the backing Java class.
 */
interface d_2 : KDeclarationContainer {

    /**
     * The Java class this object stands for.
     */
    fun b(): Class<*>

}

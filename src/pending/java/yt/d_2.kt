package yt

import app.fn.c_2

/**
 * Extends c_2 with b(), which returns the backing Java class.
 */
interface d_2 : c_2 {

    /**
     * The Java class this object stands for.
     */
    fun b(): Class<*>

}

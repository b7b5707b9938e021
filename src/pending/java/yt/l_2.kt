/*
 * Returns the constructor's arity from p() and hands toString to x_2.g.
 */
package yt

import java.io.Serializable

internal abstract class l_2<R>(private val arity: Int) : g_2<R>, Serializable {
    override fun p(): Int = arity

    override fun toString(): String = x_2.g(this)
}

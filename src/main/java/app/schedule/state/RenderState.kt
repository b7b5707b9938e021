/*
 * Holds a queue of Action2 items as a state machine with three states: Idle, RenderReady and
 * Rendering. Each transition returns the next state, so callers must keep the returned value.
 * ActiveState transitions build new instances, while Idle and the tag methods return the same
 * object. Tags live on each instance and are not copied into new states. Because Idle is a
 * singleton, tags put on it are shared by every holder of Idle.
 */
package app.schedule.state

import action3.Action2

sealed class RenderState {

    private val tagValues = mutableMapOf<Any, Any>()

    /**
     * The cast is unchecked, so T must match the type that was stored under the tag.
     */
    fun <T> getTag(tag: Any) : T? {
        return tagValues[tag] as T?
    }

    fun removeTag(tag: Any) : RenderState {
        tagValues.remove(tag)
        return this
    }

    fun putTag(tag: Any, value: Any) : RenderState {
        tagValues[tag] = value
        return this
    }

    /**
     * Idle.addAction starts a queue. An active state adds to its set and becomes Rendering.
     */
    abstract fun addAction(action: Action2) : RenderState
    abstract fun render() : RenderState
    abstract fun dismissAction(action: Action2) : RenderState

    object Idle : RenderState() {
        override fun render(): RenderState {
            return this
        }

        override fun dismissAction(action: Action2): RenderState {
            return this
        }

        override fun addAction(action: Action2): RenderState {
            // The default argument makes the pending set just this action.
            return RenderReady(action)
        }
    }

    /**
     * Equality and hashing use only current and actions; tags are ignored.
     */
    class RenderReady constructor(override val current: Action2, override val actions: Set<Action2> = setOf(current)) : ActiveState() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is RenderReady) return false

            if (current != other.current) return false
            if (actions != other.actions) return false

            return true
        }

        override fun hashCode(): Int {
            var result = current.hashCode()
            result = 31 * result + actions.hashCode()
            return result
        }

        override fun toString(): String {
            return "RenderReady(current=$current, actions=$actions)"
        }
    }

    class Rendering constructor(override val current: Action2, override val actions: Set<Action2>) : ActiveState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Rendering) return false

            if (current != other.current) return false
            if (actions != other.actions) return false

            return true
        }

        override fun hashCode(): Int {
            var result = current.hashCode()
            result = 31 * result + actions.hashCode()
            return result
        }

        override fun toString(): String {
            return "Rendering(current=$current, actions=$actions)"
        }
    }

    /**
     * Shared transitions for RenderReady and Rendering. A Kotlin set keeps insertion order, so the
     * first pending action is the oldest one added.
     */
    abstract class ActiveState : RenderState() {
        abstract val current : Action2
        abstract val actions: Set<Action2>

        override fun addAction(action: Action2) : RenderState {
            return Rendering(current, actions.plus(action))
        }

        /**
         * Moves to Rendering with the same current action and the same queue.
         */
        override fun render(): RenderState {
            return Rendering(current, actions)
        }

        // Dismissing the current action moves on to the next pending one, or back to idle when none is left
        override fun dismissAction(action: Action2): RenderState {
            // Example: current a, actions {a, b}, dismiss a gives pending {b} and RenderReady(b,
            // {b}). Dismissing b instead gives Rendering(a, {a}).
            val pending = actions.minus(action)
            val next = pending.firstOrNull()
            return when {
                action != current -> Rendering(current, pending)
                next == null -> Idle
                else -> RenderReady(next, pending)
            }
        }
    }
}

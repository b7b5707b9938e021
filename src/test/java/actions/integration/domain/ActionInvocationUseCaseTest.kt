/*
 * Tests ActionInvocationUseCase against a real ActionRegistry. An entry registered for a type
 * supplies the ActionHandler2 whose Observable becomes the use case's result, and an action whose
 * type has no entry ends in an error. The registry also refuses a second entry whose type has the
 * same name as one already registered, even when the type is a different object. Each test builds
 * its own registry, so no registration carries over between them.
 */
package actions.integration.domain

import action3.Action2
import action3.ActionEntry
import action3.ActionHandler
import action3.ActionHandler2
import action3.ActionRegistry
import action3.ActionSource
import action3.ActionType
import action3.ActionViewBinder
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * Invoking an action runs it through the handler that the registry holds for its type.
 */
class ActionInvocationUseCaseTest {
    private object VoteType : ActionType {
        override val name = "vote"
    }

    private data class Vote(override val model: ObjectIdentifier, val voted: Boolean) : Action2 {
        override val type: ActionType = VoteType
    }

    /**
     * The type is a parameter so the second test can register the same entry under a different
     * type object with the same name. viewFactory and modelMapper throw when read, so the tests
     * pass only if registering and invoking leave them unread.
     */
    private class VoteEntry(override val type: ActionType = VoteType) : ActionEntry<Vote> {
        override val viewFactory: ActionViewBinder<Vote> get() = throw UnsupportedOperationException()
        override val actionHandler: ActionHandler<Vote>? = null
        override val actionHandler2 = object : ActionHandler2<Vote> {
            // The handler flips voted, so an input of false coming back as true proves this
            // handler ran and the action was not just passed through.
            override fun handle(action: Vote) = Observable.just(action.copy(voted = !action.voted))
        }
        override val modelMapper: ActionSource<Vote> get() = throw UnsupportedOperationException()
    }

    private val session = ObjectIdentifier(ObjectType("session"), "7")

    @Test
    fun invokesTheRegisteredHandler() {
        val registry = ActionRegistry()
        registry.register(VoteEntry())

        // test() subscribes a TestObserver, which expects exactly one flipped value and then
        // completion.
        ActionInvocationUseCase(registry).execute(Vote(session, false)).test()
            .assertValues(Vote(session, true))
            .assertComplete()
    }

    @Test
    fun unknownTypesFailAndNamesStayUnique() {
        val registry = ActionRegistry()
        // With nothing registered, the failure arrives as an error in the returned stream rather
        // than as an exception thrown by execute.
        ActionInvocationUseCase(registry).execute(Vote(session, false)).test()
            .assertError { it is IllegalArgumentException && it.message == "Unknown action" }

        registry.register(VoteEntry())
        val otherType = object : ActionType {
            override val name = "vote"
        }
        // The name "vote" alone causes the clash here, because otherType is a distinct object from
        // VoteType.
        val error = assertThrows(IllegalArgumentException::class.java) { registry.register(VoteEntry(otherType)) }
        assertEquals("A provider of with type $VoteType is already registered with 'vote'", error.message)
    }
}

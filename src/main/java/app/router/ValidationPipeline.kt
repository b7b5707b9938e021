/*
 * Runs a fixed list of stages over each routing context entering pipe. pipe first fails any
 * context that is not Matched or Validated and passes failed contexts straight through; the rest
 * go to runStages, which chains one stream per stage. At each stage, a context still in a valid
 * state after runStage gets that stage's action, while all others skip it and flow on unchanged.
 * An empty stage list returns the parent stream untouched.
 */
package app.router

import data.RoutingContext
import data.RoutingState
import data.Stage
import data.fail
import data.reroute
import errors.ValidationError
import io.reactivex.Observable

internal open class ValidationPipeline(pipelineName: String, pipelineStages: List<Stage>) : Pipeline {

    private val stages = pipelineStages


    private fun runStage(stage: Stage, routingContext: RoutingContext): RoutingContext {
        // A Matched or Validated context is passed to reroute with the stage's failure
        // destination; any other state is returned as is.
        if (validStates.contains(routingContext.state)) {
            return reroute(routingContext = routingContext, destination = stage.failure)
        }
        return routingContext
    }

    private fun applyStage(stage: Stage, routingContext: RoutingContext) =
        runStage(stage, routingContext)

    private fun runStages(context: RoutingContext): Observable<RoutingContext> {
        var chain = Observable.just(context)
        val stages = getStages()

        var index = 0
        while (index < stages.size) {
            val stage = stages[index]
            // publish().autoConnect(2) shares one upstream between the two branches below and
            // connects only once merge has subscribed to both, so the stage is applied once per
            // context.
            val staged = chain.map { applyStage(stage, it) }.publish().autoConnect(2)

            val skipped = staged
                .filter { isNotValidState(it) }
            // switchMap drops an unfinished earlier action when a newer context arrives, and merge
            // gives no ordering between acted-on and skipped contexts.
            chain = Observable.merge(
                staged.filter { isValidState(it) }
                    .switchMap { runStageAction(stage, it) }, skipped
            )

            index++
        }
        return chain
    }

    private fun runStageAction(stage: Stage, context: RoutingContext) =
        stage.action(context)

    private fun validate(routingContext: Observable<RoutingContext>): Observable<RoutingContext> =
        routingContext.map { context ->
            validateContext(context)
        }

    private fun validateContext(context: RoutingContext): RoutingContext {
        when (context.state) {
            RoutingState.Matched -> return context
            RoutingState.Validated -> return context
            else -> return fail(
                routingContext = context,
                error = ValidationError(
                    "Cannot execute pipeline with RoutingContext in invalid state.",
                    Throwable()
                )
            )
        }
    }


    private fun isFailed(context: RoutingContext) =
        context.state is RoutingState.Failed

    private fun isNotFailed(context: RoutingContext) =
        !isFailed(context)


    private fun isValidState(context: RoutingContext) =
        validStates.contains(context.state)

    private fun isNotValidState(context: RoutingContext) =
        !isValidState(context)


    companion object {
        private val validStates: Set<RoutingState> = setOf(RoutingState.Matched, RoutingState.Validated)
    }


    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {

        if (getStages().isEmpty()) {
            return parent
        }

        // Uses the same sharing as runStages, so both filters read one validated stream.
        val validated = validate(parent).publish().autoConnect(2)
        val failedParent = validated.filter { isFailed(it) }

        return Observable.merge(
            validated.filter { isNotFailed(it) }.flatMap { context -> runStages(context) },
            failedParent
        )
    }

    open fun getStages(): List<Stage> = stages
}

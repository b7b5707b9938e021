package flow.merge

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

/**
 * Collects both flows concurrently and emits values from this flow as [Either.Left]
 * and values from [other] as [Either.Right].
 */
fun <T, R> Flow<T>.merge(other: Flow<R>): Flow<Either<T, R>> = channelFlow<Either<T, R>> {
  // buffer(0) makes the channel rendezvous, so each send suspends until downstream takes the
  // value.
  launch { this@merge.collect { value -> send(Either.Left(value)) } }
  launch { other.collect { value -> send(Either.Right(value)) } }
}.buffer(0)

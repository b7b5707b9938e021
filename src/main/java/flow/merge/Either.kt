/*
 * Holds exactly one value, either a left value of type T or a right value of type R.
 */
package flow.merge

sealed class Either<T, R> {
  data class Left<T, R>(val value: T) : Either<T, R>()
  data class Right<T, R>(val value: R) : Either<T, R>()
}

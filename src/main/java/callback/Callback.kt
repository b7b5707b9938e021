/*
 * A two-argument consumer that takes a value of type A and one of type T.
 */
package callback

interface Callback<A, T> {
  fun accept(a: A, t: T)
}

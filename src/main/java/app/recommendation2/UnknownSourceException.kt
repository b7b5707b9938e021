/*
 * A RuntimeException subclass with no message or cause, told apart from others only by its type.
 */
package app.recommendation2

class UnknownSourceException(): RuntimeException()

/*
 * Exposes one string key that session status code reads.
 */
package session

interface StatusKeyProvider {
    val key: String
}

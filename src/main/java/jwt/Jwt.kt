/*
 * Minimal token view that exposes only the claims map, keyed by name.
 */
package jwt

interface Jwt {
    val claims: Map<String, Any>
}

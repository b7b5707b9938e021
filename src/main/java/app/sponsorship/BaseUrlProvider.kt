/*
 * Supplies a base URL string to its callers.
 */
package app.sponsorship

interface BaseUrlProvider {
    fun getBaseUrl(): String
}

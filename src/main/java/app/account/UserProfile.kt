/*
 * Mutable profile contract in which every property is read-write and nullable.
 */
package app.account

interface UserProfile {
    var email: String?
    var phone: String?
    var locale: String?
    var avatarUrl: String?
    var displayName: String?
    var timezone: String?
    var preferences: Map<String, String>?
    var optedIn: Boolean?
    var country: String?
}

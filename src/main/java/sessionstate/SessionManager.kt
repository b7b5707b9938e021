package sessionstate

/** The navigation's session state; it holds nothing that the menu reads yet. */
open class SessionManager

package app.routing

/** What a routed context tells its handler. */
class EventKind {
    enum class Category { ROUTE, ERROR }
}

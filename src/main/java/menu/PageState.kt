package menu

import app.menu.ViewHolderFactory

/** The drawer rows that features register for their screens' paths. */
class PageState {
    private val factories = mutableMapOf<String, ViewHolderFactory>()

    fun put(path: String, factory: ViewHolderFactory) {
        factories[path] = factory
    }

    operator fun get(path: String?): ViewHolderFactory? = factories[path]
}

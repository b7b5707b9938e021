package presenter

/**
 * Base of the screens' presenters: holds the attached view, which is null once detached, so
 * results that arrive later are dropped by the subclasses' null checks.
 */
open class BasePresenter<V> {

    var view: V? = null
        private set

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }

    open fun detach() = detachView()

    open fun onStart() {}

    open fun onCleared() {}

    open fun onDestroy() = detachView()
}

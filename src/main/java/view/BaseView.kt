package view

/**
 * The view side of a screen's presenter (presenter.BasePresenter): each screen's view interface
 * extends it with the calls its presenter makes.
 */
interface BaseView

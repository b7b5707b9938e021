package c7

/** Applies one aspect of a [theme] to a [themeable] screen. */
interface Themer<T, Th> {
    fun apply(themeable: T, theme: Th)
}

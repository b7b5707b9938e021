package io

/** Marks a method of an object registered on [app.bus.EventBus]: it gets each posted event of its one parameter's type. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe

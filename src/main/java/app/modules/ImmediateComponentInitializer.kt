package app.modules

/**
 * An initializer the core holds back until startup no longer blocks (CoreModel.initDeferred).
 */
abstract class ImmediateComponentInitializer<T> : ComponentInitializer<T>()
